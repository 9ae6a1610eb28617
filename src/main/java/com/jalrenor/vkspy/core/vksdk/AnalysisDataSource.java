/*
 * Java face of a native analysis for one user and one AnalysisType. The constructor calls native
 * create and finalize calls native release. startAnalyze reports progress, row inserts, updates
 * and moves, transaction bounds and completion to a Listener, and the rows are read by index.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class AnalysisDataSource {
    private long nativeHandle;

    public AnalysisDataSource(int userId, AnalysisType analysisType) {
        create(userId, analysisType);
    }

    private native void create(int userId, AnalysisType analysisType);
    private native void release();

    public native UserInfo getUserInfo(int index);

    public native int getOutputDataCount(int index);
    public native List<OutputData> getOutputDatasAtIndex(int index);

    public native void startAnalyze(AnalysisDataSource.Listener listener);
    public native void cancelAnalyze();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }

    @Keep
    public interface Listener {
        void onProgressChanged(float progress);
        void onInserted(int position);
        void onUpdated(int position);
        void onMoved(int from, int to);

        void onCompleted(boolean error);

        void onBeginTransaction();
        void onEndTransaction();
    }
}
