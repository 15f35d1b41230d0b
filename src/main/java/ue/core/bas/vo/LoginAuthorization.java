package ue.core.bas.vo;

/**
 * 登录授权
 */
public enum LoginAuthorization {

	customerApp, //客户端
	salesmanApp,  //业务员端
	mgmtApp, //管理端
	logisticsApp, //物流端
	mgmtPc; //PC 管理端
}
