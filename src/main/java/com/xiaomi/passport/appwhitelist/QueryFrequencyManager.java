/*
 * Enforces a per-package cap of 1000 queries per day, with days counted from the epoch in UTC.
 * checkFrequency locks an object kept for each package name. It reads the count from a shared
 * in-memory map, or from preferences through SPUtil on first use, and starts a zero record when
 * the stored one is from an earlier day. Then it compares and increments. Each call writes the
 * incremented record to the map and to preferences, whether it is allowed or not, so counts
 * survive restarts.
 */
package com.xiaomi.passport.appwhitelist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 管理应用每日的查询频率
 */
class QueryFrequencyManager {

    private static final Integer MAX_QUERIES_PER_DAY = 1000;//单个应用每日的查询上限

    private final SPUtil spUtil = new SPUtil();

    //--------------------QueryFrequencyMap操作处于临界区，需要同步--------------------
    private static ConcurrentHashMap<String, Object> queryFrequencyLocks = new ConcurrentHashMap<String, Object>();
    /**
     * A synchronized map shared by all packages. Each entry is guarded only by that package's lock.
     */
    private static Map<String, QueryFrequency> queryFrequencyMap = Collections.synchronizedMap(new HashMap<String, QueryFrequency>());

    /**
     * 检查单个应用的频率是否已经达上限，并使查询计数自增
     * @param packageName 查询结果的包名对象，作为锁的唯一标记
     * @return 未达上限返回true；包名为空或已达上限返回false
     */
    boolean checkFrequency(String packageName) {
        if(TextUtils.isEmpty(packageName)){
            return false;
        }
        //为每个应用的查询计数保存一把锁，
        //防止该应用的查询计数相关的临界区在多线程环境下被非原子访问
        queryFrequencyLocks.putIfAbsent(packageName, new Object());
        // putIfAbsent followed by get makes every thread with the same package name lock the same
        // object, even when two race to insert one.
        synchronized (queryFrequencyLocks.get(packageName)) {

            QueryFrequency queryFrequency = queryFrequencyMap.get(packageName);
            //首次查询，从本地文件加载上次的查询信息
            if (queryFrequency == null) {
                queryFrequency = spUtil.load(packageName);
                // May store null when nothing was persisted; the check below then replaces it with
                // a fresh record.
                queryFrequencyMap.put(packageName, queryFrequency);
            }
            //无该应用查询信息记录，或者已是第二天，创建空的查询信息
            if (queryFrequency == null || !queryFrequency.isForToday()) {
                queryFrequency = new QueryFrequency();
                //创建新的查询记录，覆盖上一天的查询记录，必须缓存到内存中
                queryFrequencyMap.put(packageName, new QueryFrequency());
            }

            boolean queryResult = false;
            try {
                // Example: a count of 999 allows this query and saves 1000; the next call sees
                // 1000, returns false and saves 1001.
                queryResult = queryFrequency.frequency < MAX_QUERIES_PER_DAY;
            } finally {
                //必须在每次查询后，都增加查询计数；否则，内存中记录的查询计数值始终为0，永远不会达到上限
                QueryFrequency newValue = queryFrequency.copyIncremented();
                queryFrequencyMap.put(packageName, newValue);
                spUtil.save(packageName, newValue);
            }
            return queryResult;
        }
    }

    static class QueryFrequency {
        private static final long MS_PER_DAY = TimeUnit.DAYS.toMillis(1);

        @SerializedName("frequency")
        final int frequency;//每日的查询频率
        @SerializedName("ms")
        final long ms;//该查询频率的创建时间

        QueryFrequency() {
            this(0, System.currentTimeMillis());
        }

        QueryFrequency copyIncremented() {
            // Keeps the original creation time, so isForToday still refers to the day counting
            // started.
            return new QueryFrequency(frequency + 1, ms);
        }

        private QueryFrequency(int frequency, long ms) {
            this.frequency = frequency;
            this.ms = ms;
        }

        boolean isForToday() {
            // Whole UTC days since the epoch are compared: ms = 3 × 86,400,000 + 5 and now = 4 ×
            // 86,400,000 − 1 both give day 3, so the record still counts.
            return ms / MS_PER_DAY == System.currentTimeMillis() / MS_PER_DAY;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        public static QueryFrequency fromString(String string) {
            return new Gson().fromJson(string, QueryFrequency.class);
        }
    }

    private static class SPUtil extends SPUtilBase {
        private void save(String packageName, QueryFrequency queryFrequency) {
            saveString(getKey(packageName), queryFrequency.toString());
        }

        private QueryFrequency load(String packageName) {
            return QueryFrequency.fromString(getString(getKey(packageName)));
        }

        private String getKey(String packageName) {
            // Each package gets its own preference key: "query_frequency_" followed by the package
            // name.
            return String.format("query_frequency_%s", packageName);
        }
    }
}
