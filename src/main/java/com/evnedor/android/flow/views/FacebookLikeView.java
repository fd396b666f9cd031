/*
 * Extends the Facebook like button so a listener hears about likes and errors. While the view is
 * attached, a local broadcast receiver listens for the SDK's like-state updates, keeps only those
 * for the object id set through setObjectId, and looks up that object's controller to test whether
 * it is liked. The error listener set in the constructor forwards like-view errors to the same
 * listener, and both paths do nothing while no listener is set.
 */
package com.evnedor.android.flow.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;

import com.evnedor.android.network.inner.GenericListener;
import com.facebook.internal.LikeActionController;
import com.facebook.widget.LikeView;

/**
 * Facebook like button that reports to a listener: onSuccess(objectId) once its object shows as
 * liked, onError() when the like view reports an error.
 */
public class FacebookLikeView extends LikeView {

    private GenericListener mListener;
    private String mObjectId;

    /** The SDK broadcasts each change of a like state; the state is read back from its controller. */
    private final BroadcastReceiver mLikeStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String objectId = intent.getStringExtra(LikeActionController.ACTION_OBJECT_ID_KEY);
            // Updates are skipped when no one listens or no object is set; a broadcast that
            // carries no object id is not filtered out and is checked against the stored id.
            if (mListener == null || mObjectId == null || (objectId != null && !objectId.equals(mObjectId))) {
                return;
            }
            // The controller arrives through a callback, so mListener is tested again inside it,
            // since it may have changed in the meantime.
            LikeActionController.getControllerForObjectId(getContext(), mObjectId, new LikeActionController.CreationCallback() {
                @Override
                public void onComplete(LikeActionController controller) {
                    // Only a liked state is reported; an unliked state or a null controller sends
                    // nothing, and each update that finds the object liked calls onSuccess again.
                    if (controller != null && controller.isObjectLiked() && mListener != null) {
                        mListener.onSuccess(mObjectId);
                    }
                }
            });
        }
    };

    public FacebookLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(Bundle errorBundle) {
                if (mListener != null) {
                    mListener.onError();
                }
            }
        });
    }

    public void setListener(GenericListener listener) {
        mListener = listener;
    }

    @Override
    public void setObjectId(String objectId) {
        super.setObjectId(objectId);
        // The id is stored so the receiver can match broadcasts to this button's object.
        mObjectId = objectId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered on attach and removed on detach, so updates that arrive while
        // the view is detached are not seen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLikeStateReceiver,
                new IntentFilter(LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_UPDATED));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLikeStateReceiver);
        super.onDetachedFromWindow();
    }
}
