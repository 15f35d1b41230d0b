/*
 * Carries the EnterpriseUserVo array a login produced, or only a result code when built from an
 * int.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of login asynctask.
 */
public final class LoginAsyncTaskResult extends AsyncTaskResult {

	/**
	 * Code 100, usable with the int constructor, in which case enterpriseUsers stays null.
	 */
	public final static int ERROR_LOGIN = 100;
	
	private EnterpriseUserVo[] enterpriseUsers;
	
	public LoginAsyncTaskResult(EnterpriseUserVo[] enterpriseUsers) {
		super(AsyncTaskResult.SUCCESS);
		this.enterpriseUsers = enterpriseUsers;
	}

	public LoginAsyncTaskResult(int resultCode) {
		super(resultCode);
	}

	public EnterpriseUserVo[] getEnterpriseUsers() {
		return enterpriseUsers;
	}

}
