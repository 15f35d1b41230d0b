/*
 * Delivers one Setting from a detail load, with SUCCESS set by the Setting constructor and a null
 * setting when only a code is given.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load setting detail asynctask.
 */
public final class LoadSettingDetailAsyncTaskResult extends AsyncTaskResult {

	private Setting setting;
	
	public LoadSettingDetailAsyncTaskResult(Setting setting) {
		super(AsyncTaskResult.SUCCESS);
		this.setting = setting;
	}

	public LoadSettingDetailAsyncTaskResult(int resultCode) {
		super(resultCode);
	}

	public Setting getSetting() {
		return setting;
	}

}
