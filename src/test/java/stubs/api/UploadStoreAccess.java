package stubs.api;

import java.util.Arrays;

/** Test access to the stand-in server's store for the upload jobs (linked media, uploaded looks). */
public final class UploadStoreAccess {

    private UploadStoreAccess() {
    }

    /** Appends pictures (seed image names) to the user's Instagram or Tumblr media. */
    public static void addMedia(ApiServer server, String user, String provider, String... pictures) {
        synchronized (server) {
            Store.User u = server.store().users.get(user);
            (provider.equals("instagram") ? u.instagram : u.tumblr).addAll(Arrays.asList(pictures));
        }
    }

    public static boolean isLinked(ApiServer server, String user, String provider) {
        synchronized (server) {
            Store.User u = server.store().users.get(user);
            return provider.equals("instagram") ? u.instagramLinked : u.tumblrLinked;
        }
    }

    /** "description|garment codes|tag names|poster" of a look, or null when there is no such look. */
    public static String look(ApiServer server, String id) {
        synchronized (server) {
            Store store = server.store();
            Store.Look l = store.looks.get(id);
            if (l == null) {
                return null;
            }
            StringBuilder tags = new StringBuilder();
            for (String t : l.tags) {
                tags.append(tags.length() > 0 ? "," : "").append(store.tags.get(t).name);
            }
            return l.description + "|" + l.garments + "|" + tags + "|" + l.poster;
        }
    }

    public static int lookCount(ApiServer server) {
        synchronized (server) {
            return server.store().looks.size();
        }
    }
}
