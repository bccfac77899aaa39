/*
 * Queues statistic events (LogTag) in memory and uploads them in batches through TagUploadRequest,
 * trying up to four times with delays of 0, 1, 3 and 9 seconds; a batch that fails its last try is
 * merged into a file under external storage and sent again after a later successful upload. init
 * must run first, because it sets the static context the singleton's field initializers read, then
 * queues a start event and checks the file on a serial executor. A report runs retrySend on the
 * caller's thread, RetryTask waits on the main handler and uploads on a worker pool, and stop
 * empties the queue and shuts that pool down.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计接口
 */
public class StatReporter {

    /**
     * Set after a batch is written to the file, and by loadRecords and uploadStored from the
     * file's content; cleared after the file is uploaded and deleted. When true, a successful
     * batch also schedules uploadStored.
     */
    private static boolean hasPendingRecords = false;
    private static final String SDK_DIR_NAME = "com.baidu.plaformsdk";

    /**
     * Has to be set by init before the singleton is created, since recordFileName's initializer
     * calls getPackageName on it during construction.
     */
    private static Context appContext;

    private String recordFileName = appContext.getPackageName()
            + ".bdp_record";

    /**
     * The worker pool runs upload attempts and is replaced by enqueueStartEvent after stop shuts
     * it down; the serial executor runs file loads and stored uploads one at a time.
     */
    private ExecutorService workExecutor = ThreadPools.newExecutor();
    private ExecutorService serialExecutor = ThreadPools.newSerialExecutor();

    /**
     * lock guards pendingRecords; drainPending swaps in a new list under it, so an attempt works
     * on its own batch outside the lock.
     */
    private Object lock = new Object();
    private List<LogTag> pendingRecords = new ArrayList<LogTag>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 发送统计日志的间隔
    private static final long RETRY_TIMEOUT_MS = 25000;

    /**
     * Set at each upload attempt and read by retrySend: when new records land on a non-empty
     * queue, a new attempt is scheduled only if at least 25000 ms have passed, e.g. last attempt
     * at 10 s and a report at 30 s gives 20 s and no new attempt, while a report at 36 s gives 26
     * s and schedules one.
     */
    private volatile long lastSendTime = SystemClock.elapsedRealtime();

    private static List<Long> RETRY_DELAYS_MS = new ArrayList<Long>(4);

    static {
        // Indexed by retryIndex: attempt 0 runs at once, 1 after 1 s, 2 after 3 s, 3 after 9 s;
        // index 4 equals the list size, which makes retrySend write the batch to the file instead.
        Collections.addAll(RETRY_DELAYS_MS, 0l, 1 * 1000l, 3 * 1000l, 9 * 1000l);
    }

    static class InstanceHolder {
        static final StatReporter INSTANCE = new StatReporter();
    }

    private static StatReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StatReporter() {
    }

    private static String getRecordDir() {
        return ExternalStorage.getRootDir() + File.separator + SDK_DIR_NAME;
    }

    /**
     * The start event is enqueued on the main thread, posted there when init is called from
     * another thread; it is only queued, and leaves when a later attempt drains the queue.
     */
    private void initialize() {
        if(Looper.getMainLooper() != Looper.myLooper())
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    enqueueStartEvent();
                }
            });
        else
            enqueueStartEvent();

        // 启动后读取记录文件, 标记是否有待上传的记录
        try {
            scheduleLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleLoad() {
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadRecords();
            }
        });
    }

    private void scheduleUpload() {
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploadStored();
            }
        });
    }

    /**
     * One step of a batch's retry chain: index 0 comes from a new report or reportPending, higher
     * values from a failed RetryTask. A null records list adds nothing but still schedules an
     * attempt.
     */
    private void retrySend(Context context, int retryIndex, List<LogTag> records) {

        // 超出重试次数, 写入本地记录文件
        if (retryIndex >= RETRY_DELAYS_MS.size()) {
            // The failed batch is appended to whatever the file already holds (readRecordFile
            // creates an empty file when none exists) and the whole list is rewritten; a null list
            // just ends the chain.
            if(records != null) {
                List<SessionInfo> sessions = new ArrayList<SessionInfo>();
                readRecordFile(context, sessions, recordFileName);
                for (LogTag record : records) {
                    SessionInfo session = new SessionInfo();
                    session.setId(String.valueOf(record.getId()));
                    session.setTime(String.valueOf(record.getElapsedTime()));
                    session.setAccessToken(record.getAccessToken());
                    session.setExtendJson(record.getExtend().toString());
                    sessions.add(session);
                }
                // Above 128 merged entries the oldest one is dropped before writing, e.g. 129
                // entries become 128.
                if (sessions.size() > 128)
                    sessions.remove(0);
                writeRecordFile(context, sessions, recordFileName);
                hasPendingRecords = true;
            }
            return;
        }

        boolean next = true;
        if (records != null && records.size() > 0) {
            if (retryIndex == 0) {
                // true means the queue was empty before these records, so an attempt is scheduled
                // for them.
                next = enqueue(records);
                // 队列原本非空时不重复调度, 超过超时时间才再次调度
                if (!next && (SystemClock.elapsedRealtime() - lastSendTime) >= RETRY_TIMEOUT_MS) {
                    next = true;
                }
            } else {
                // Later indexes put the failed batch back, where it joins records queued
                // meanwhile, and always schedule the next attempt.
                enqueue(records);
            }
        }
        if (!next) {
            return;
        }

        mainHandler.postDelayed(new RetryTask(context, retryIndex),
                RETRY_DELAYS_MS.get(retryIndex).longValue());
    }

    /**
     * One delayed attempt; its retryIndex goes into the request and, after a failure, is raised by
     * one for the next step.
     */
    class RetryTask implements Runnable {

        private Context context;
        private int retryIndex;

        RetryTask(Context context, int retryIndex) {
            this.context = context;
            this.retryIndex = retryIndex;
        }

        @Override
        public void run() {
            // After stop the pool is shut down and delayed tasks end here, until enqueueStartEvent
            // creates a new pool.
            if (workExecutor.isShutdown())
                return;

            workExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            });
        }

        /**
         * shutdownNow in releaseResources interrupts running workers, which this check notices
         * before and after the upload.
         */
        private boolean isCancelled() {
            if (Thread.currentThread().isInterrupted())
                return true;
            return false;
        }

        // 重试机制
        private void retry() {

            if (isCancelled()) {
                return;
            }

            // Takes everything queued, including records from other reports, so one attempt may
            // send several reports together; an empty queue means an earlier attempt already took
            // them.
            List<LogTag> records = drainPending();
            if (records.size() <= 0) {
                return;
            }

            // 会话令牌为空时放回队列
            if (RequestContext.getInstance().getSessionToken() == null) {
                // The records go back to the queue but no new attempt is scheduled; they wait for
                // the next report or reportPending.
                enqueue(records);
                return;
            }

            // Stamped before the upload, so retrySend's 25000 ms window counts from the start of
            // this attempt.
            lastSendTime = SystemClock.elapsedRealtime();
            if (uploadBatch(context, retryIndex, records)) {
                if (hasPendingRecords) {
                    try {
                        scheduleUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            if (isCancelled())
                return;

            // A failed batch returns to retrySend with the next index, e.g. failing at 3 gives 4,
            // which writes it to the file.
            int nextRetryIndex = ++retryIndex;
            retrySend(context, nextRetryIndex, records);
        }
    }

    /**
     * Reads the result code right after execute; only 0 counts as success.
     */
    private static boolean uploadBatch(Context context, int retryIndex,
                                       List<LogTag> records) {
        HttpClient client = HttpClient.getInstance();
        TagUploadRequest request = TagUploadRequest
                .newRequest(context, retryIndex, records);
        client.execute(request, null);

        return request.getResultCode() == 0;
    }

    /**
     * Sends the records read from the file once; only result code 0 deletes the file and clears
     * the flag, otherwise the file stays for a later try.
     */
    private void uploadAndClear(Context context, int retryIndex,
                                List<LogTag> records) {
        HttpClient client = HttpClient.getInstance();
        TagUploadRequest request = TagUploadRequest
                .newRequest(context, retryIndex, records);
        client.execute(request, null);

        if (request.getResultCode() == 0) {
            deleteRecordFile();
            hasPendingRecords = false;
        }
    }

    /**
     * 删除本地文件
     */
    public void deleteRecordFile() {
        try {
            File file = new File(getRecordDir(), recordFileName);
            if (file.isFile()) {
                file.delete();
            }
            file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化读取记录文件
     */
    private synchronized void loadRecords() {
        // Only updates the flag from the file's content; offline it returns without touching the
        // flag. It and uploadStored are synchronized on the instance, so they never run at the
        // same time.
        ArrayList<SessionInfo> sessions = new ArrayList<SessionInfo>();
        if(!NetworkUtil.isConnected(appContext))
            return;
        hasPendingRecords = hasStoredRecords(appContext, sessions,
                recordFileName);
    }

    /**
     * 发送统计
     */
    private synchronized void uploadStored() {
        List<SessionInfo> sessions = new ArrayList<SessionInfo>();
        if(!NetworkUtil.isConnected(appContext))
            return;
        // Offline nothing is read or sent. The file's entries are turned back into LogTag records;
        // an extend string that is not valid JSON leaves that record without extend data.
        hasPendingRecords = hasStoredRecords(appContext, sessions,
                recordFileName);
        if (hasPendingRecords) {
            List<LogTag> records = new ArrayList<LogTag>();
            for (SessionInfo session : sessions) {
                LogTag record = new LogTag(Integer.valueOf(session.getId()),
                        session.getTime(), session.getAccessToken());
                if(!TextUtils.isEmpty(session.getExtendJson())) {
                    try {
                        record.setExtend(new JSONObject(session.getExtendJson()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                records.add(record);
            }
            // Sent with retryIndex 1 as a single attempt; a failure here starts no retry chain.
            uploadAndClear(appContext, 1, records);
        }

    }

    /**
     * 写入统计记录文件
     *
     * @param recordFileName 记录文件名称
     */
    private void writeRecordFile(Context context, List<SessionInfo> records,
                                 String recordFileName) {
        if (!ExternalStorage.isAvailable())
            return;
        FileOutputStream outputStream = null;
        try {
            File dir = new File(getRecordDir(), recordFileName);
            File parent = dir.getParentFile();
            // The SDK directory is created first; FileOutputStream then replaces the whole file
            // with the new list.
            parent.mkdirs();
            outputStream = new FileOutputStream(dir);
            writeRecords(context, records, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeRecords(Context context, List<SessionInfo> records,
                              FileOutputStream outputStream) throws IOException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            JSONObject jsonObject = SessionInfo.toJson(records.get(i));
            if (jsonObject != null)
                array.put(jsonObject);
        }
        // A null result from ByteCodec writes nothing, leaving an empty file; the stream is closed
        // here either way.
        byte[] bytes = ByteCodec.encode(array.toString());
        if (bytes != null)
            outputStream.write(bytes);
        outputStream.close();
    }

    private boolean hasStoredRecords(Context context,
                                     List<SessionInfo> records, String recordFileName) {
        // Returns true when the file yields at least one entry; the entries stay in records, which
        // uploadStored then sends.
        readRecordFileIfExists(context, records, recordFileName);
        if (records.size() > 0)
            return true;
        return false;
    }

    /**
     * 读取统计文件记录列表, 文件不存在时创建
     */
    private void readRecordFile(Context context, List<SessionInfo> records,
                                String recordFileName) {
        if (!ExternalStorage.isAvailable()) {
            return;
        }
        FileInputStream inputStream = null;
        try {
            File dir = new File(getRecordDir(), recordFileName);
            // Unlike readRecordFileIfExists, a missing file is created empty here and the list
            // stays as passed.
            if (!dir.exists()) {
                dir.createNewFile();
                return;
            }
            File parent = dir.getParentFile();
            parent.mkdirs();
            inputStream = new FileInputStream(dir);
            parseRecords(records, inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取统计文件记录列表
     *
     * @param recordFileName 记录文件名称
     */
    private void readRecordFileIfExists(Context context,
                                        List<SessionInfo> records, String recordFileName) {
        if (!ExternalStorage.isAvailable()) {
            return;
        }
        FileInputStream inputStream = null;
        try {
            File dir = new File(getRecordDir(), recordFileName);
            if (!dir.exists()) {
                return;
            }
            File parent = dir.getParentFile();
            parent.mkdirs();
            inputStream = new FileInputStream(dir);
            parseRecords(records, inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseRecords(List<SessionInfo> sessions, FileInputStream stream)
            throws IOException, JSONException {
        // Reads the whole stream in 128-byte chunks, closes it and decodes with ByteCodec; an
        // empty decoded string adds nothing.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int n = -1;
        byte[] tmp = new byte[128];
        while ((n = stream.read(tmp)) != -1) {
            output.write(tmp, 0, n);
        }
        stream.close();
        String sJson = ByteCodec.decode(output.toByteArray());
        if (TextUtils.isEmpty(sJson))
            return;

        JSONArray array = new JSONArray(sJson);
        for (int i = 0; i < array.length(); i++) {
            // Each array element must be a JSON object; entries that SessionInfo.fromJson rejects
            // are skipped.
            SessionInfo info = SessionInfo.fromJson((JSONObject) array.get(i));
            if (info != null)
                sessions.add(info);
        }
    }

    private void enqueueStartEvent() {
        // A pool shut down by stop is replaced so attempts can run again after a later init.
        if(workExecutor.isShutdown())
            workExecutor = ThreadPools.newExecutor();

        getInstance().enqueue(LogTag.newTag(1));
    }

    private void stopOnMainThread() {
        if(Looper.getMainLooper() != Looper.myLooper())
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                }
            });
        else
            releaseResources();
    }

    private void releaseResources() {
        // Queued records are dropped, not saved to the file; shutdownNow interrupts attempts in
        // progress.
        drainPending();
        workExecutor.shutdownNow();
    }

    /**
     * 初始化StatReporter
     *
     * @param context
     */
    public static void init(Context context) {
        // Stored before getInstance, since building the singleton reads it.
        appContext = context;
        getInstance().initialize();
    }

    /**
     * 触发发送待上报的记录, 不新增事件
     */
    public static void reportPending(Context context) {
        // A null record makes retrySend add nothing and schedule an attempt at index 0, which
        // sends whatever is queued.
        report(context, null);
    }

    public static void report(Context context, LogTag record) {
        getInstance().reportRecord(context.getApplicationContext(), record);
    }

    /**
     * 释放资源
     */
    public static void stop() {
        getInstance().stopOnMainThread();
    }

    private void reportRecord(Context context, LogTag record) {
            List<LogTag> records = null;
            if(record != null) {
                records = new ArrayList<LogTag>(1);
                records.add(record);
            }
            retrySend(context, 0, records);
    }

    /**
     * Returns whether the queue was empty before the add; retrySend treats true as a cue to
     * schedule an attempt.
     */
    private boolean enqueue(List<LogTag> records) {
        boolean empty = false;
        synchronized (lock) {
            empty = pendingRecords.size() == 0;
            pendingRecords.addAll(records);
        }
        return empty;
    }

    private boolean enqueue(LogTag record) {
        boolean empty = false;
        synchronized (lock) {
            empty = pendingRecords.size() == 0;
            pendingRecords.add(record);
        }
        return empty;
    }

    private List<LogTag> drainPending() {
        List<LogTag> records = null;
        synchronized (lock) {
            records = pendingRecords;
            pendingRecords = new ArrayList<LogTag>();
        }
        return records;
    }
}
