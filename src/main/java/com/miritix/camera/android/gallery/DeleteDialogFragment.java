/*
 * Confirmation dialog for deleting the current preview. The confirm view (a3j) calls the
 * registered DeleteListener and then dismisses; the other view (a3g) only dismisses. The listener
 * is a plain field, not kept in the arguments, so a fragment recreated by the system has none, and
 * confirming then only closes the dialog.
 */
package com.miritix.camera.android.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.android.R;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenInfo;

public class DeleteDialogFragment extends DialogFragment implements View.OnClickListener {
    private DeleteListener deleteListener;
    private boolean enabled = false;

    /**
     * May be called after show(), since the field is read only on click.
     */
    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    public static DeleteDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        DeleteDialogFragment fragment = new DeleteDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sizes the window each time the dialog starts: centred, as wide as ScreenInfo.screenWidth
     * minus 30dp converted by DensityUtil, over a transparent background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window mWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ScreenInfo.screenWidth - DensityUtil.dpToPx(getContext(), 30);
        mWindow.setAttributes(lp);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bq, container, false);
        view.findViewById(R.id.a3j).setOnClickListener(this);
        view.findViewById(R.id.a3g).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fast repeat clicks on the same id are ignored; with no listener set, confirm still closes
     * the dialog.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClickOn(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.a3j:
                if (deleteListener != null) {
                    deleteListener.delete();
                }
                dismiss();
                break;
            case R.id.a3g:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by BigPhotoActivity, whose delete() performs the removal and refreshes the
     * pager.
     */
    public interface DeleteListener {

        void delete();
    }
}
