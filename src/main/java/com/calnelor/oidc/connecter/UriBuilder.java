/*
 * Builds a business query page URL and appends an access token to it. A caller gets a builder from
 * createBuilder, sets bizBaseUrl, adds params, then calls build with a Type. build checks its
 * inputs, writes the encoded params, adds sso and a model id taken from Config for the two
 * multiple modes, and finally appends a token that QueryTokenApi fetches with the stored
 * credentials.
 */
package com.calnelor.oidc.connecter;

import com.calnelor.oidc.connecter.help.Config;
import com.calnelor.oidc.connecter.help.QueryTokenApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UriBuilder {

    private String clientId;

    private String secret;

    private String userCode;

    private String bizBaseUrl;

    //业务查询参数

    private Map<String ,String > params;

    private UriBuilder(String clientId, String secret, String userCode) {
        this.params = new HashMap<>();
        this.clientId = clientId;
        this.secret = secret;
        this.userCode = userCode;
    }

    /**
     * @param clientId
     * @param secret
     * @param userCode
     * @Description: 构造UriBuilder
     */
    public static UriBuilder createBuilder(String clientId, String secret, String userCode) {

        // Only null is rejected, so empty strings such as an empty userCode pass.
        if (clientId == null || secret == null || userCode == null) {
            throw new IllegalArgumentException("clientId or secret or userCode must be not null!");
        }
        return new UriBuilder(clientId,secret,userCode);
    }

    /**
     * @param bizBaseUrl
     * @Description: 业务查询页面
     */
    public UriBuilder bizBaseUrl(String bizBaseUrl) {

        this.bizBaseUrl = bizBaseUrl;
        return this;
    }


    /**
     * @param key
     * @param value
     * @Description: 添加查询参数
     */
    public UriBuilder addParam(String key, String value) {

        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * @Description: 查询授权码
     */
    private String authorizationCode() {
        return "code";
    }

    /**
     * @Description: 查询访问令牌
     */
    private String accessToken(String redirectUri) {

        // The token depends only on the three credentials; redirectUri is not passed on.
        return QueryTokenApi.queryToken(clientId,secret,userCode);

    }

    private static String encode(String text) {
        try {
            // String.valueOf turns a null key or value into the text "null" instead of throwing;
            // UTF-8 is always supported by the platform, so the catch should not run.
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param type
     * @Description: 构建业务bizBaseUrl
     */
    public String build(Type type) {

        // A blank or whitespace-only URL is rejected as well.
        if (bizBaseUrl==null || "".equals(bizBaseUrl.trim())) {
            throw new IllegalArgumentException("bizBaseUrl must be not empty!");
        }

        if (type == null) {
            throw new IllegalArgumentException("type must be not empty!");
        }

        StringBuilder builder = new StringBuilder();

        builder.append(bizBaseUrl).append("?");
        // Params live in a HashMap, so their order in the URL is not fixed. Keys and values are
        // URL-encoded.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
            // The separator goes only between entries, so with no params the URL ends in a bare
            // "?".
            if (iterator.hasNext()) {
                builder.append("&");
            }
        }

        Config config = Config.getInstance();

        if (type == Type.ONE) {
            // A missing "id" key and an "id" mapped to null both fail here.
            if (params.get("id")==null) {
                throw new IllegalArgumentException("单个单据查询页面需要提供业务单id");
            }
        }else {
            // With base "asdas" and no params, MULTIPLE_BILL yields "asdas?&sso=1&id=" plus
            // bill_model, then "&token=".
            builder.append("&sso=1");
            String id;
            if (type == Type.MULTIPLE_BILL) {
                id = config.getConfigByKey("bill_model");
            } else {
                //多发票模式
                id = config.getConfigByKey("invoice_model");
            }

            if (id == null) {
                throw new IllegalArgumentException("获取*_model配置属性失败");
            }

            // The model id is appended without encoding; if params also held "id", the URL carries
            // two id entries.
            builder.append("&id=").append(id);
        }

        // The URL is captured before the token is added, so the token is not part of it.
        String redirectUri = builder.toString();
        builder.append("&token=").append(accessToken(redirectUri));
        return builder.toString();
    }

    /**
     * Sample run with an empty userCode, which passes the null check.
     */
    public static void main(String args[]){
        UriBuilder builder = UriBuilder.createBuilder("clientId","secret","")
                .addParam("userCode", "userCode");
        builder.bizBaseUrl("asdas");
        System.out.println(builder.build(Type.MULTIPLE_BILL));
    }
}
