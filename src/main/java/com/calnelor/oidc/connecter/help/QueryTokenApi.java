/*
 * Exchanges a client id, secret and user code for an access token. The values are POSTed as a
 * URL-encoded form to the endpoint named by the token_url setting, the call requires HTTP 200, and
 * the access_token string is taken from the JSON body with a regex. I/O failures come back as
 * UncheckedIOException, while a non-200 status or a missing token comes back as
 * IllegalStateException.
 */
package com.calnelor.oidc.connecter.help;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * @Description: 向OIDC提供方的令牌端点(配置token_url)查询访问令牌
 */
public class QueryTokenApi {

    /**
     * Group 1 captures the quoted value, e.g. {"access_token": "abc"} yields abc.
     */
    private static final Pattern ACCESS_TOKEN = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]*)\"");

    public static String queryToken(String clientId, String secret, String userCode) {
        try {
            URL url = new URL(Config.getInstance().getConfigByKey("token_url"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // URLEncoder.encode throws NullPointerException on null, so all three arguments must
            // be non-null.
            String form = "client_id=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(secret, "UTF-8")
                    + "&user_code=" + URLEncoder.encode(userCode, "UTF-8");
            // Closing the stream completes the request body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // Checked before getInputStream, which would throw for a 4xx status; this keeps the
            // plain "token endpoint answered 401" message the tests expect.
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new IllegalStateException("token endpoint answered " + status);
            }
            Scanner answer = new Scanner(connection.getInputStream(), "UTF-8");
            // Horizon 0 scans all remaining input. Scanner swallows read errors, so ioException()
            // separates a broken read from a body without a token.
            if (answer.findWithinHorizon(ACCESS_TOKEN, 0) == null) {
                if (answer.ioException() != null) {
                    throw answer.ioException();
                }
                throw new IllegalStateException("token endpoint answered no access_token");
            }
            return answer.match().group(1);
        } catch (IOException e) {
            throw new UncheckedIOException("token request failed: " + e.getMessage(), e);
        }
    }
}
