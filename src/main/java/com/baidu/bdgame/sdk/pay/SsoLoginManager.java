/*
 * Queries several single sign-on services in parallel and reports the first success or, once every
 * source has failed, one failure. createDefault builds three connectors. start gives each a
 * callback tagged with its list index and binds it. The first success or the last failure cancels
 * every connector and clears the list. Set the callback before start; with no sources, start
 * reports failure at once.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class SsoLoginManager {

    private Context context;
    private List<SsoServiceConnector> sources;
    private SsoCallback callback;

    /**
     * Set by cancel; once set, later source results no longer reach the callback.
     */
    private boolean cancelled = false;

    /**
     * Indexes of sources that reported failure; a set, so a repeated failure from one source
     * counts once.
     */
    private HashSet<Integer> finishedSourceIndexes;

    private static final int DEFAULT_SOURCE_COUNT = 3;

    private SsoLoginManager(Context context) {
        this.sources = new ArrayList<SsoServiceConnector>(DEFAULT_SOURCE_COUNT);
        this.finishedSourceIndexes = new HashSet<Integer>(DEFAULT_SOURCE_COUNT);
        this.context = context;
    }

    public static SsoLoginManager createDefault(Context context) {
        // addSource skips a null factory or a null connector, so the list can hold fewer than
        // three sources.
        return new SsoLoginManager(context)
                .addSource(new SsoSourceFactory() {
                    public SsoServiceConnector createSource(Context context) {
                        return SsoServiceConnector.forSearchbox(context);
                    }
                })
                .addSource(new SsoSourceFactory() {
                    public SsoServiceConnector createSource(Context context) {
                        return SsoServiceConnector.forAppsearch(context);
                    }
                })
                .addSource(new SsoSourceFactory() {
                    public SsoServiceConnector createSource(Context context) {
                        return SsoServiceConnector.forTieba(context);
                    }
                });
    }

    private SsoLoginManager addSource(SsoSourceFactory sourceFactory) {
        if (sourceFactory != null) {
            SsoServiceConnector source = sourceFactory.createSource(context);

            if (source != null) {
                sources.add(source);
            }
        }

        return this;
    }

    public void setCallback(SsoCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // An empty list fails at once, since no source callback would ever fire.
        if (sources.size() <= 0) {
            notifyFailure();
            return;
        }

        for (int i = 0; i < sources.size(); ++i) {
            SsoServiceConnector source = sources.get(i);
            // The index lets onFailure count distinct failed sources; a connector whose bind fails
            // can report failure before connect returns, while this loop is still running.
            source.setCallback(new IndexedSsoCallback(i));
            source.connect();
        }
    }

    public void cancel() {
        this.cancelled = true;

        for (int i = 0; i < sources.size(); ++i) {
            SsoServiceConnector source = sources.get(i);
            source.cancel();
        }

        sources.clear();
    }

    /**
     * One per source, created in start; all share the manager's cancelled flag and failed-index
     * set.
     */
    class IndexedSsoCallback implements SsoCallback {

        private int sourceIndex = -1;

        IndexedSsoCallback(int index) {
            this.sourceIndex = index;
        }

        @Override
        public void onSuccess(JSONObject result) {
            if (!cancelled) {
                notifySuccess(result);
            }
            // Cancels every connector, which also stops the others from delivering later results.
            cancel();
        }

        @Override
        public void onFailure() {
            finishedSourceIndexes.add(sourceIndex);

            // Example with three sources: failures from 0 and 2 give size 2, below 3; a failure
            // from 1 makes 3, so one failure is reported and all connectors are cancelled.
            if (finishedSourceIndexes.size() >= sources.size()) {
                if (!cancelled) {
                    notifyFailure();
                }
                cancel();
            }
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    private void notifySuccess(JSONObject result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    interface SsoSourceFactory {
        SsoServiceConnector createSource(Context context);
    }
}
