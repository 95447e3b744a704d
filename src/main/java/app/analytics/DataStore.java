package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's persistence, in the shared preferences "pepper_agent" of AgentConfig's context: the
 * config values that outlive the process (user id, referrer, token, upload url, blocked events)
 * and the records waiting for upload (events, immediate events, sessions, users, devices).
 * Removed records stay removed in memory and are written out by clearSentCache.
 */
class DataStore {
    private static DataStore instance;

    private List<EventInfo> events;
    private List<EventInfo> immediateEvents;
    private List<Session> sessions;
    private List<UserInfo> users;
    private List<DeviceInfo> devices;

    private DataStore() {
    }

    static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AgentConfig.getInstance().context;
        return context == null ? null : context.getSharedPreferences("pepper_agent", Context.MODE_PRIVATE);
    }

    synchronized void load(AgentConfig config) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        config.userId = prefs.getString("userId", config.userId);
        config.installReferrer = prefs.getString("installReferrer", config.installReferrer);
        config.fcmToken = prefs.getString("fcmToken", config.fcmToken);
        config.tokenUpdated = prefs.getBoolean("tokenUpdated", config.tokenUpdated);
        config.logUrl = prefs.getString("logUrl", config.logUrl);
        config.installSource = prefs.getString("installSource", config.installSource);
        config.installTime = prefs.getString("installTime", config.installTime);
        if (prefs.contains("firstLaunchTime")) {
            config.firstLaunchTime = prefs.getLong("firstLaunchTime", 0);
        }
        try {
            JSONArray names = new JSONArray(prefs.getString("eventNames", "[]"));
            for (int i = 0; i < names.length(); i++) {
                config.blockedEvents.add(names.getString(i));
            }
        } catch (Exception e) {
            Logger.logException("fail to load event names", e);
        }
    }

    synchronized void save(AgentConfig config) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit()
                .putString("userId", config.userId)
                .putString("installReferrer", config.installReferrer)
                .putString("fcmToken", config.fcmToken)
                .putBoolean("tokenUpdated", config.tokenUpdated)
                .putString("logUrl", config.logUrl)
                .putString("installSource", config.installSource)
                .putString("installTime", config.installTime)
                .putString("eventNames", new JSONArray(config.blockedEvents).toString());
        if (config.firstLaunchTime != null) {
            editor.putLong("firstLaunchTime", config.firstLaunchTime);
        }
        editor.commit();
    }

    private void loadRecords() {
        if (events != null) {
            return;
        }
        events = new ArrayList<>();
        immediateEvents = new ArrayList<>();
        sessions = new ArrayList<>();
        users = new ArrayList<>();
        devices = new ArrayList<>();
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        try {
            read(prefs.getString("events", "[]"), events, EVENT_READER);
            read(prefs.getString("immediateEvents", "[]"), immediateEvents, EVENT_READER);
            read(prefs.getString("sessions", "[]"), sessions, json -> {
                Session session = new Session();
                session.startTime = json.optLong("startTime");
                session.endTime = json.optLong("endTime");
                session.lastUpdate = json.optLong("lastUpdate");
                session.date = json.optString("date");
                session.time = json.optString("time");
                session.duration = json.optInt("duration");
                return session;
            });
            read(prefs.getString("users", "[]"), users, json -> {
                UserInfo user = new UserInfo();
                user.userId = json.optString("id");
                user.idfa = json.optString("idfa");
                user.advertisingId = json.optString("advertisingId");
                user.deviceId = json.optString("deviceId");
                user.imei = json.optString("imei");
                return user;
            });
            read(prefs.getString("devices", "[]"), devices, json -> {
                DeviceInfo device = new DeviceInfo();
                device.model = json.optString("model");
                device.manufacturer = json.optString("manufacturer");
                device.platform = json.optString("platform");
                device.osVersion = json.optString("osVersion");
                device.screenWidth = json.optInt("screenWidth");
                device.screenHeight = json.optInt("screenHeight");
                device.language = json.optString("language");
                device.mobileCountryCode = json.optString("mcc");
                device.mobileNetworkCode = json.optString("mnc");
                device.networkType = json.optString("networkType");
                return device;
            });
        } catch (Exception e) {
            Logger.logException("fail to load stored records", e);
        }
    }

    /** Reads one stored record. */
    private interface Reader<T> {
        T read(JSONObject json) throws Exception;
    }

    /** Turns one record into what is stored. */
    private interface Writer<T> {
        JSONObject write(T record) throws Exception;
    }

    private static final Reader<EventInfo> EVENT_READER =
            json -> new EventInfo(json.optString("name"), json.getJSONObject("data"));
    private static final Writer<EventInfo> EVENT_WRITER =
            event -> new JSONObject().put("name", event.eventName).put("data", event.toJson());

    private static <T> void read(String stored, List<T> into, Reader<T> reader) throws Exception {
        JSONArray array = new JSONArray(stored);
        for (int i = 0; i < array.length(); i++) {
            into.add(reader.read(array.getJSONObject(i)));
        }
    }

    private static <T> String write(List<T> records, Writer<T> writer) throws Exception {
        JSONArray array = new JSONArray();
        for (T record : records) {
            array.put(writer.write(record));
        }
        return array.toString();
    }

    private void writeRecords() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        try {
            prefs.edit()
                    .putString("events", write(events, EVENT_WRITER))
                    .putString("immediateEvents", write(immediateEvents, EVENT_WRITER))
                    .putString("sessions", write(sessions, session -> session.toJson().put("startTime", session.startTime)
                            .put("endTime", session.endTime).put("lastUpdate", session.lastUpdate)))
                    .putString("users", write(users, UserInfo::toJson))
                    .putString("devices", write(devices, DeviceInfo::toJson))
                    .commit();
        } catch (Exception e) {
            Logger.logException("fail to store records", e);
        }
    }

    synchronized void addSession(Session session) {
        loadRecords();
        sessions.add(session);
        writeRecords();
    }

    synchronized List<EventInfo> getEvents() {
        loadRecords();
        return new ArrayList<>(events);
    }

    synchronized List<EventInfo> getImmediateEvents() {
        loadRecords();
        return new ArrayList<>(immediateEvents);
    }

    synchronized List<Session> getSessions() {
        loadRecords();
        return new ArrayList<>(sessions);
    }

    synchronized List<UserInfo> getUsers() {
        loadRecords();
        return new ArrayList<>(users);
    }

    synchronized List<DeviceInfo> getDevices() {
        loadRecords();
        return new ArrayList<>(devices);
    }

    synchronized void removeEvents(List<EventInfo> sent) {
        loadRecords();
        events.removeAll(sent);
        immediateEvents.removeAll(sent);
    }

    synchronized void removeSessions(List<Session> sent) {
        loadRecords();
        sessions.removeAll(sent);
    }

    synchronized void removeUsers(List<UserInfo> sent) {
        loadRecords();
        users.removeAll(sent);
    }

    synchronized void removeDevices(List<DeviceInfo> sent) {
        loadRecords();
        devices.removeAll(sent);
    }

    synchronized void clearSentCache() {
        loadRecords();
        writeRecords();
    }
}
