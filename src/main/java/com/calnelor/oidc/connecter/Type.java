package com.calnelor.oidc.connecter;

/**
 * @Description: bizBaseUrl模式类型
 * @ClassName: Type
 */
public enum Type {

    /**
     * 单个单据查询页面
     */
    ONE,
    /**
     * 多单据查询页面
     */
    MULTIPLE_BILL,
    /**
     * 多发票查询页面
     */
    MULTIPLE_INVOICE;
}
