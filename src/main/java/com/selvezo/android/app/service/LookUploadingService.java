/*
 * Uploads queued looks one at a time, each in two network steps: the picture is sent first, then a
 * look is created from the temporary file id the server returns. Start intents can queue a look,
 * pass an unread count, or signal a confirmed email; bound clients get the service through
 * LocalBinder and register UploadStateListeners. The head of pendingUploads is the look in
 * progress, activeUpload is non-null while its requests are running, and completedUpload holds a
 * finished look until it has been published once. Connectivity broadcasts restart the service so
 * processQueue can retry, and an empty queue makes the service publish its state and stop itself.
 */
package com.selvezo.android.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.model.PictureUpload;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.request.CreateLookRequest;
import com.selvezo.android.app.request.PictureUploadRequest;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.response.CreateLookResponse;
import com.selvezo.android.app.response.PictureUploadResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

public class LookUploadingService extends Service{
    /**
     * Arrival order. The look being uploaded stays at index 0 until it finishes or is rotated to
     * the end after a failure. getPendingUploads and the listeners receive this live list itself,
     * not a copy.
     */
    private final ArrayList<LookToUpload> pendingUploads = new ArrayList<LookToUpload>();
    /**
     * Acts as the one-at-a-time lock: while it is non-null, processQueue starts nothing, and the
     * callback chain calls processQueue again when it ends.
     */
    private LookToUpload activeUpload;
    /**
     * Refreshed from SessionManager on every start command, so each new request uses the token
     * current at that moment.
     */
    private String authToken = null;

    private final SpiceManager spiceManager = new SpiceManager(WhereToGetApiService.class);

    /**
     * Registered in onCreate for connectivity changes. Each broadcast delivers a start command
     * with no extras, so its only effect is to rerun processQueue.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            ctx.startService(new Intent(ctx, LookUploadingService.class));
        }
    };
	/**
	 * Set by finishActiveUpload and cleared by the next publishUploadState, so each completion is
	 * reported once.
	 */
	private LookToUpload completedUpload;

    public static interface UploadStateListener {
        public void onUploadCompleted(LookToUpload p);
        public void onQueueChanged(List<LookToUpload> queue);
        public void onUnreadCountChanged(int count);
        public void onEmailConfirmed();
    }

    private final ArrayList<UploadStateListener> listeners = new ArrayList<UploadStateListener>();
    private final LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        registerConnectivityReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initSpiceManager();

        enqueueFromIntent(intent);
        dispatchUnreadCount(intent);
        dispatchEmailConfirmed(intent);

        processQueue();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSpiceManager();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public List<LookToUpload> getPendingUploads() {
        return pendingUploads;
    }

    public class LocalBinder extends Binder {
        public LookUploadingService getService() {
            return LookUploadingService.this;
        }
    }

    public void addListener(UploadStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Without a network it returns and leaves the service running until a connectivity broadcast
     * calls it again. While an upload is active it also returns, because the callbacks will call
     * it again. Otherwise it starts the head of the queue, or publishes and stops when the queue
     * is empty.
     */
    public void processQueue() {
        if (!isNetworkAvailable())
            return;

        if (hasActiveUpload())
            return;

        if (pendingUploads.size() > 0)
            startUpload();
        else
            stopWhenDone();
    }

	private void dispatchUnreadCount(Intent givenIntent) {
		if (givenIntent!=null) {
		    // Only an intent that has the extra reaches the listeners; the default of 0 is never
		    // used once hasExtra is true.
		    if (givenIntent.hasExtra("EXTRA_UNREAD_NOTIFICATION_COUNT")) {
		        int unreadCount = givenIntent.getIntExtra("EXTRA_UNREAD_NOTIFICATION_COUNT", 0);
		        for (UploadStateListener listener : listeners)
		            listener.onUnreadCountChanged(unreadCount);
		    }
		}
	}

	/**
	 * No duplicate check: a look sent twice is queued twice. Each new look is reset to WAITING,
	 * whatever status it arrived with.
	 */
	private void enqueueFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("EXTRA_LOOK_TO_UPLOAD")) {
            LookToUpload newPicture = intent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
            if(newPicture!=null) {
                newPicture.setUploadStatus(LookToUpload.Status.WAITING);
                pendingUploads.add(newPicture);
            }
        }
    }

	private void dispatchEmailConfirmed(Intent intent) {
		if (intent!=null) {
			if (intent.hasExtra("EXTRA_EMAIL_CONFIRMED")) {
				for (UploadStateListener listener : listeners)
					listener.onEmailConfirmed();
			}
		}
	}

	private void initSpiceManager() {
        authToken = SessionManager.getInstance().getAccessToken();
        // An IllegalStateException while starting is logged rather than thrown, so the rest of the
        // start command still runs.
        try {
        	if(!spiceManager.isStarted())
        		spiceManager.start(this);
        } catch(IllegalStateException ex) {
            Analytics.logError("LOOK_UPLOADING_SERVICE", "illegalStateException starting spiceManager", ex);
        }
    }

    /**
     * Listeners get the final queue and any pending completion before the service stops itself.
     */
    private void stopWhenDone() {
        publishUploadState();

        releaseSpiceManager();
        stopSelf();
    }

	private void releaseSpiceManager() {
		try {
            if (spiceManager.isStarted())
                spiceManager.shouldStop();
        } catch(IllegalStateException ex) {
            Analytics.logError("LOOK_UPLOADING_SERVICE", "illegalStateException onDestroy", ex);
        }
	}

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A connecting link counts as available, so an upload may start before the connection is
        // fully up.
        return (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
    }

    private void registerConnectivityReceiver() {
        IntentFilter connectionChange = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.connectivityReceiver, connectionChange);
    }

    private void publishUploadState() {
        for (UploadStateListener l : listeners) {
            // Every listener gets the same live list, and each also gets the completed look if
            // there is one.
            l.onQueueChanged(pendingUploads);

            if(completedUpload!=null)
                l.onUploadCompleted(completedUpload);
        }
	    // don't alert again if the listeners get added later
        completedUpload = null;
    }

    private void trackEvent(String method, String action, String label, long value) {
        Analytics.trackServiceEvent(this, method, action, label, value);
    }

    private boolean hasActiveUpload() {
        return activeUpload!=null;
    }

    /**
     * Takes the head of the queue without removing it. Status and progress notification are set
     * before the request, so listeners and the notification already show the upload.
     * PictureUploadCallback continues the chain.
     */
    private void startUpload() {
        activeUpload = pendingUploads.get(0);
        activeUpload.setUploadStatus(LookToUpload.Status.UPLOADING_PICTURE);
        new NotificationHelper(this).showUploadProgress(activeUpload);
        spiceManager.execute(new PictureUploadRequest(activeUpload.getPhotoPath(), authToken), new PictureUploadCallback());
        publishUploadState();
    }

    /**
     * Step two: the temporary file id is stored on the look so CreateLookRequest can refer to the
     * uploaded picture. CreateLookCallback receives the result.
     */
    private void onPictureUploaded(PictureUpload pictureUpload) {
        activeUpload.setTemporary_photo_id(pictureUpload.getTemporary_file_id());
        activeUpload.setUploadStatus(LookToUpload.Status.CREATING_LOOK);
        trackEvent("look", "upload", pictureUpload.getTemporary_file_id(), 1L);
        CreateLookRequest createLookRequest = new CreateLookRequest(authToken, activeUpload);
        spiceManager.execute(createLookRequest, new CreateLookCallback());
        publishUploadState();
    }

    private void onLookCreated(Look2 look) {
        new NotificationHelper(getApplicationContext()).showUploadDone(activeUpload, look);
        activeUpload.setCreatedLook(look);
        activeUpload.setUploadStatus(LookToUpload.Status.CREATED);
        trackEvent("look", "created", look.getUrl(), 1L);
        finishActiveUpload();
    }

    /**
     * Same as onLookCreated except for the MERGED status and the analytics value, which is the
     * number of tips in the look's top.
     */
    private void onLookMerged(Look2 look) {
        new NotificationHelper(getApplicationContext()).showUploadDone(activeUpload, look);
        activeUpload.setCreatedLook(look);
        activeUpload.setUploadStatus(LookToUpload.Status.MERGED);
        trackEvent("look", "merged", look.getUrl(), look.getTop().getTips().size());
        finishActiveUpload();
    }

    /**
     * Clears activeUpload and publishes. If the next look is WAITING, the failed one goes to the
     * end and the next starts: for example, [A failed, B waiting] becomes [B, A] and B uploads.
     * Otherwise the failed look stays at the head, and the next processQueue call, from a start
     * command, starts it again.
     */
    private void failUpload(String label, LookToUpload.Status status, String message) {
        trackEvent("look", label, message, 0L);
        activeUpload.setUploadStatus(status);
        new NotificationHelper(getApplicationContext()).showUploadError(activeUpload);
        activeUpload =  null;
        publishUploadState();
        if(pendingUploads.size()>1 && pendingUploads.get(1).getUploadStatus() == LookToUpload.Status.WAITING) {
            LookToUpload firstEntry = pendingUploads.get(0);
            pendingUploads.remove(firstEntry);
            pendingUploads.add(firstEntry);
            processQueue();
        }
	}

	private void finishActiveUpload() {
	    // processQueue runs before publishing, so listeners see any newly started upload together
	    // with the completion. If the queue is now empty, stopWhenDone inside processQueue already
	    // delivers the completion, and the second publish sends only the queue.
	    pendingUploads.remove(activeUpload);
	    completedUpload = activeUpload;
	    activeUpload = null;
	    processQueue();
	    publishUploadState();
	}

    private class CreateLookCallback implements RequestListener<CreateLookResponse> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // The cause's message is preferred when it exists; otherwise the exception's own
            // message is used.
            String errorMessage = spiceException.getMessage();
            if (spiceException.getCause() != null && spiceException.getCause().getMessage() != null) {
                errorMessage = spiceException.getCause().getMessage();
            }
            failUpload("created", LookToUpload.Status.FAILED, errorMessage);
        }

        @Override
        public void onRequestSuccess(final CreateLookResponse response) {
            Look2 item = response.getData();
	        // A missing item or an error reported by the server is recorded as IMAGE_TOO_SMALL.
	        if (item == null || response.getError() != null)
        		failUpload("created", LookToUpload.Status.IMAGE_TOO_SMALL, response.getError() != null ? response.getError().getMsg() : null);
		    else {
                Action mergeAction = item.getActions().getMerge();
                // A merge action marked done means the server merged the upload into a look, which
                // is reported as MERGED rather than CREATED.
                if(mergeAction!=null && mergeAction.isDone())
                    onLookMerged(item);
                else
                    onLookCreated(item);
            }
        }
    }

    private class PictureUploadCallback implements RequestListener<PictureUploadResponse> {
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            String errorMessage = spiceException.getMessage();
            if (spiceException.getCause() != null && spiceException.getCause().getMessage() != null) {
                errorMessage = spiceException.getCause().getMessage();
            }

            failUpload("upload", LookToUpload.Status.FAILED, errorMessage);
        }

        @Override
        public void onRequestSuccess(final PictureUploadResponse response) {
            PictureUpload item = response.getData();
	        // Here the same condition is recorded as BAD_IMAGE_FORMAT.
	        if (item == null || response.getError() != null)
	        	failUpload("upload",LookToUpload.Status.BAD_IMAGE_FORMAT, response.getError() != null ? response.getError().getMsg() : null);
	        else
	            onPictureUploaded(item);
        }
    }
}
