package com.calnelor.oidc.connecter;

import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.TokenServer;

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class UriBuilderTest {

    private static HttpServer tokenServer;

    @BeforeClass
    public static void startTokenServer() throws Exception {
        tokenServer = TokenServer.start(8099);
    }

    @AfterClass
    public static void stopTokenServer() {
        // A delay of 0 stops at once without waiting for open exchanges.
        tokenServer.stop(0);
    }

    /**
     * A fresh builder per call keeps params added in one assertion out of the next.
     */
    private static UriBuilder builder() {
        return UriBuilder.createBuilder("clientId", "secret", "userCode").bizBaseUrl("http://biz/page");
    }

    private static void assertLink(String expected, String link) {
        // Pattern.quote makes ?, + and % in the expected text literal.
        assertTrue(link, link.matches(Pattern.quote(expected) + "&token=[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
    }

    @Test
    public void oneBillLinkNeedsTheIdParam() {
        assertLink("http://biz/page?id=42", builder().addParam("id", "42").build(Type.ONE));
        // The expected value uses form encoding: space becomes +, & becomes %26, = becomes %3D,
        // and é becomes its UTF-8 bytes %C3%A9.
        assertLink("http://biz/page?id=a+b%26c%3D%C3%A9", builder().addParam("id", "a b&c=é").build(Type.ONE));
        assertEquals("单个单据查询页面需要提供业务单id",
                assertThrows(IllegalArgumentException.class, () -> builder().build(Type.ONE)).getMessage());
    }

    @Test
    public void multiplePagesTakeTheirModelIdFromConfig() {
        // The expected links put the caller's params first, then sso=1 and the page's model id:
        // 1001 for bills and 1002 for invoices.
        assertLink("http://biz/page?userCode=u&sso=1&id=1001", builder().addParam("userCode", "u").build(Type.MULTIPLE_BILL));
        assertLink("http://biz/page?userCode=u&sso=1&id=1002", builder().addParam("userCode", "u").build(Type.MULTIPLE_INVOICE));
    }

    @Test
    public void inputChecks() {
        // One null among the three values is rejected at createBuilder, before any build.
        assertEquals("clientId or secret or userCode must be not null!",
                assertThrows(IllegalArgumentException.class, () -> UriBuilder.createBuilder("clientId", null, "")).getMessage());
        assertEquals("bizBaseUrl must be not empty!",
                assertThrows(IllegalArgumentException.class, () -> builder().bizBaseUrl(" ").build(Type.ONE)).getMessage());
        assertEquals("type must be not empty!",
                assertThrows(IllegalArgumentException.class, () -> builder().build(null)).getMessage());
    }

    @Test
    public void refusedTokenEndsTheBuild() {
        // An empty client_id makes TokenServer answer 401, and QueryTokenApi's
        // IllegalStateException reaches the caller with its message intact.
        UriBuilder refused = UriBuilder.createBuilder("", "secret", "userCode").bizBaseUrl("http://biz/page");
        assertEquals("token endpoint answered 401",
                assertThrows(IllegalStateException.class, () -> refused.build(Type.MULTIPLE_BILL)).getMessage());
    }
}
