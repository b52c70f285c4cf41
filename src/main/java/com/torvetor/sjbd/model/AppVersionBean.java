/*
 * Gson target for the version reply; entity.data holds the download URL, version string and
 * release notes.
 */
package com.torvetor.sjbd.model;

public class AppVersionBean {
    public int code;
    public String message;
    public Entity entity;
    public class Entity {
        public Data data;
        public class Data {
           public String Package;
            public String Version;
            public String WhatsNew;
        }
    }
}
