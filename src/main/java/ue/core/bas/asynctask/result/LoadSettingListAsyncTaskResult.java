/*
 * Returns settings keyed by Setting.Code rather than as a list, so one can be looked up by its
 * code; the map constructor sets SUCCESS and the int constructor leaves settings null.
 */
package ue.core.bas.asynctask.result;

import java.util.Map;

import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load setting list asynctask.
 */
public class LoadSettingListAsyncTaskResult extends AsyncTaskResult {

    private Map<Setting.Code, Setting> settings;

    public LoadSettingListAsyncTaskResult(Map<Setting.Code, Setting> settings) {
        super(AsyncTaskResult.SUCCESS);
        this.settings = settings;
    }

    public LoadSettingListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public Map<Setting.Code, Setting> getSettings() {
        return settings;
    }
}
