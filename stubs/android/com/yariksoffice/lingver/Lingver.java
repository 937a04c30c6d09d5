package com.yariksoffice.lingver;

/**
 * PLACEHOLDER from the core session so that AppController compiles; the stubs session owns this
 * class: on a merge conflict take the stubs version (AppController calls Lingver.init(this, "en")).
 */
public class Lingver {
    public static Lingver init(android.app.Application application, String defaultLanguage) {
        return new Lingver();
    }

    public static Lingver getInstance() {
        return new Lingver();
    }

    public String getLanguage() {
        return "en";
    }
}
