// Forum server stand-in (stubs/server): the forum's state in memory, seeded from stubserver/seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the endpoints read and change. Every access goes through ForumServer while it holds
 * this object's lock.
 */
class State {
    final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    final List<JsonObject> mSections = new ArrayList<>();
    final Map<String, JsonObject> mForums = new LinkedHashMap<>();
    final Map<String, JsonObject> mTopics = new LinkedHashMap<>();
    final Map<String, Set<String>> mLikes = new HashMap<>();           // tid -> uids
    final Map<String, Set<String>> mPostLikes = new HashMap<>();       // pid -> uids
    final Map<String, Set<String>> mFavourites = new HashMap<>();      // uid -> tids
    final Map<String, Map<String, long[]>> mVotes = new HashMap<>();   // tid -> uid -> option ids
    final Map<String, Set<String>> mCheckIns = new HashMap<>();        // uid -> days (yyyy-mm-dd)
    final Map<String, Long> mCheckInTimes = new HashMap<>();           // "uid day" -> seconds of that check-in
    final Map<String, Set<String>> mFollows = new HashMap<>();         // uid -> fids
    final Map<String, Set<String>> mUserFollows = new HashMap<>();     // uid -> uids followed
    final Map<String, Set<String>> mSubscribes = new HashMap<>();      // uid -> subscribed topic categories
    final Map<String, Map<String, String>> mMissionStatus = new HashMap<>(); // uid -> id -> status
    final Map<String, byte[]> mUploads = new HashMap<>();
    final Map<String, List<String>> mHistory = new HashMap<>();        // uid -> tids, newest first
    final List<JsonObject> mNotifications = new ArrayList<>();
    final List<JsonObject> mMessages = new ArrayList<>();
    final Map<String, Set<String>> mReadPublicMessages = new HashMap<>(); // uid -> public message ids
    final List<JsonObject> mFeedback = new ArrayList<>();
    final List<JsonObject> mReports = new ArrayList<>();
    final JsonObject mSeed;
    private long mNextId = 20000;

    State(String host) {
        InputStream in = State.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("stubserver/seed.json is not on the class path");
        }
        String text;
        try (in) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        mSeed = JsonParser.parseString(text.replace("{host}", host)).getAsJsonObject();
        for (JsonElement e : mSeed.getAsJsonArray("users")) {
            mUsers.put(str(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
        }
        for (JsonElement e : mSeed.getAsJsonArray("sections")) {
            JsonObject section = e.getAsJsonObject();
            mSections.add(section);
            for (JsonElement f : section.getAsJsonArray("forums")) {
                mForums.put(str(f.getAsJsonObject(), "fid"), f.getAsJsonObject());
            }
        }
        for (JsonElement e : mSeed.getAsJsonArray("topics")) {
            JsonObject topic = e.getAsJsonObject();
            if (!topic.has("images")) {
                topic.add("images", new JsonArray());
            }
            for (JsonElement p : topic.getAsJsonArray("posts")) {
                if (!p.getAsJsonObject().has("images")) {
                    p.getAsJsonObject().add("images", new JsonArray());
                }
            }
            mTopics.put(str(topic, "tid"), topic);
        }
        for (JsonElement e : mSeed.getAsJsonArray("notifications")) {
            mNotifications.add(e.getAsJsonObject());
        }
        for (JsonElement e : mSeed.getAsJsonArray("messages")) {
            mMessages.add(e.getAsJsonObject());
        }
        // Seeded users follow the forums of the first section, so the circle feeds are not empty.
        for (String uid : mUsers.keySet()) {
            Set<String> follows = new LinkedHashSet<>();
            for (JsonElement f : mSections.get(0).getAsJsonArray("forums")) {
                follows.add(str(f.getAsJsonObject(), "fid"));
            }
            mFollows.put(uid, follows);
        }
        // Seeded check-ins are days before today (0 is today), in seed order just after midnight.
        if (mSeed.has("checkIns")) {
            for (Map.Entry<String, JsonElement> e : mSeed.getAsJsonObject("checkIns").entrySet()) {
                for (JsonElement ago : e.getValue().getAsJsonArray()) {
                    java.time.LocalDate day = java.time.LocalDate.now().minusDays(ago.getAsInt());
                    set(mCheckIns, e.getKey()).add(day.toString());
                    mCheckInTimes.put(e.getKey() + " " + day, day.atStartOfDay().plusSeconds(mCheckInTimes.size())
                            .atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
                }
            }
        }
        // Seeded relations {key: [uids]}: the users a user follows, the users who like a topic or a post.
        Map<String, Map<String, Set<String>>> relations = Map.of("userFollows", mUserFollows, "likes", mLikes, "postLikes", mPostLikes);
        for (Map.Entry<String, Map<String, Set<String>>> relation : relations.entrySet()) {
            if (mSeed.has(relation.getKey())) {
                for (Map.Entry<String, JsonElement> e : mSeed.getAsJsonObject(relation.getKey()).entrySet()) {
                    for (JsonElement uid : e.getValue().getAsJsonArray()) {
                        set(relation.getValue(), e.getKey()).add(uid.getAsString());
                    }
                }
            }
        }
    }

    String nextId() {
        return String.valueOf(++mNextId);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }
}
