package com.lanletia.testing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.lanletia.AppController;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.User;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import standin.BackendStandIn;

/**
 * A JUnit rule that starts the backend stand-in with its seed data on a free port for each test
 * and points the app at it through "backend.url":
 * {@code @Rule public final Backend backend = new Backend();}
 */
public class Backend extends ExternalResource {
    public BackendStandIn server;
    private HttpServer gateway;

    @Override
    protected void before() throws IOException {
        server = new BackendStandIn(0);
        System.setProperty("backend.url", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("backend.url");
        server.stop();
        if (gateway != null)
            gateway.stop(0);
    }

    /**
     * Makes a seeded member the device's user, signed in with fresh tokens: the member token of
     * the v2 services and, when it has an email, the shifts account's user id and token.
     */
    public void signIn(String userId) {
        JsonObject member = server.find("users", "user_id", userId);
        JsonObject local = member.deepCopy();
        local.remove("users_meta");
        AppController.getInstance().getDBAccess().storeUser(new Gson().fromJson(local, User.class));
        PreferenceHelper pref = AppController.getInstance().preferenceHelper;
        pref.save("com.lanletia.helpers.USER_ID.sourceology", userId);
        pref.save(RetrofitRequest.MEMBER_TOKEN, server.issueToken(userId, "member"));
        if (member.has("email")) {
            pref.save("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id", userId);
            pref.save("com.lanletia.sourceology_staff_up_app_rapid_deployment_token", server.issueToken(userId, "shift"));
        }
    }

    /**
     * Points the app at a gateway in front of the backend that answers every request with this
     * status and body, as a proxy does while the service is down.
     */
    public void gatewayAnswers(int status, String body) throws IOException {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        gateway.start();
        System.setProperty("backend.url", "http://127.0.0.1:" + gateway.getAddress().getPort());
    }
}
