/*
 * Builds and shows the dialogs around call recordings, plus the prompts that lead the user to a
 * permission page and to settings. Each detail method inflates a layout and fills it from one
 * record. It hosts the layout in a BottomSheetDialog that opens fully expanded and sends taps on
 * its wired views through one shared click listener. That listener plays audio through PlayerUtil,
 * saves remarks, deletes, toggles favorites, adds numbers to CustomRecordDb or uploads through
 * UploadManager. Remark, favor and delete changes go to RecordCallDb and are announced with the
 * local RECORDING_UPDATE_BROADCAST. A collapsed or hidden sheet is dismissed, and dismissal
 * releases the player; the remaining methods show an overlay-permission tip and two guides gated
 * by one-time AppPreferences flags.
 */
package com.prilavio.acr.utis;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.cloudstorage.googledrive.manager.CallBackUpload;
import com.prilavio.acr.cloudstorage.googledrive.manager.upload.UploadManager;
import com.prilavio.acr.dbutil.CustomRecordDb;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.dialog.DialogPermision;
import com.prilavio.acr.dialog.FullscreenDialog;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.model.DefaultAvatar;
import com.prilavio.acr.model.RoundImageView;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.view.ExpandLayout;

import java.io.File;

/**
 * Holds only static methods and no fields. Each dialog keeps its views, record and player in local
 * final variables captured by its anonymous listeners, so two open dialogs share nothing through
 * this class.
 */
public class DialogUitl {
    /**
     * Shows the detail sheet for a recorded call. The record object is changed in place by the
     * remark, favor and upload actions, so the caller's reference sees those changes. The
     * whitelist and blacklist buttons call replace on getNumber(), so those buttons need a
     * non-null number.
     */
    public static void showDetailDialog(final Context context, final RecordCall recordCall){
        // One regular typeface is applied below to the labels, the remark counter and the upload
        // label alike.
        Typeface typeface = TypeUtils.getRegular();
        // Inflated with a null parent, so the view has no parent until setContentView puts it
        // inside the sheet container; BottomSheetBehavior.from later depends on that parent.
        View dialog_detail_view = LayoutInflater.from(context).inflate(R.layout.dialog_detail,null);
        // Views declared final here are captured by the listeners further down; the non-final ones
        // are only configured once in this method.
        final LinearLayout mDetailPalyLl   = (LinearLayout) dialog_detail_view.findViewById(R.id.detail_paly_ll);
        final RelativeLayout mDetailPalyFl = (RelativeLayout) dialog_detail_view.findViewById(R.id.detail_paly_fl);
        final RelativeLayout detail_paly_bg = (RelativeLayout) dialog_detail_view.findViewById(R.id.detail_paly_bg);
        final ExpandLayout detail_notes_el = (ExpandLayout) dialog_detail_view.findViewById(R.id.detail_notes_el);
        final ImageView mDetailPalyButton   = (ImageView) dialog_detail_view.findViewById(R.id.detail_paly_button);
        final  EditText dialog_remark_et =  (EditText) dialog_detail_view.findViewById(R.id.dialog_remark_et);
        // The seek bar and time label, together with the play button, are handed to PlayerUtil,
        // which drives them during playback.
        SeekBar mDetailPalySb   = (SeekBar) dialog_detail_view.findViewById(R.id.detail_paly_sb);
        TextView  mDetailPalyTime = (TextView) dialog_detail_view.findViewById(R.id.detail_paly_time);
        LinearLayout detail_info_ll  = (LinearLayout) dialog_detail_view.findViewById(R.id.detail_info_ll);
        RoundImageView detail_info_icon   = (RoundImageView) dialog_detail_view.findViewById(R.id.detail_info_icon);
        TextView detail_info_name   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_name);
        TextView dialog_remark_number   = (TextView) dialog_detail_view.findViewById(R.id.dialog_remark_number);
        TextView detail_info_time   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_time);
        TextView detail_info_date   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_date);
        TextView detail_delete   = (TextView) dialog_detail_view.findViewById(R.id.detail_delete);
        TextView detail_add_white   = (TextView) dialog_detail_view.findViewById(R.id.detail_add_white);
        TextView detail_add_black   = (TextView) dialog_detail_view.findViewById(R.id.detail_add_black);
        TextView detail_notes   = (TextView) dialog_detail_view.findViewById(R.id.detail_notes);
        final TextView mDetailFavor   = (TextView) dialog_detail_view.findViewById(R.id.detail_favor);
        TextView detail_share   = (TextView) dialog_detail_view.findViewById(R.id.detail_share);
        final TextView detail_info_notes   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_notes);
        TextView dialog_remark_close   = (TextView) dialog_detail_view.findViewById(R.id.dialog_remark_close);
        TextView dialog_remark_submit   = (TextView) dialog_detail_view.findViewById(R.id.dialog_remark_submit);
        final FloatingActionButton mDetailPalyFb   = (FloatingActionButton) dialog_detail_view.findViewById(R.id.detail_paly_fb);
        final TextView mDetailUpload   = (TextView) dialog_detail_view.findViewById(R.id.detail_upload);
        final LinearLayout mDetailUploadClick   = (LinearLayout) dialog_detail_view.findViewById(R.id.detail_upload_click);
        final ImageView mDetailUploadIcon   = (ImageView) dialog_detail_view.findViewById(R.id.detail_upload_icon);
        final ProgressBar mDetailUploadProgress   = (ProgressBar) dialog_detail_view.findViewById(R.id.detail_upload_progress);

        mDetailPalyTime.setTypeface(typeface);
        detail_info_name.setTypeface(typeface);
        detail_info_time.setTypeface(typeface);
        detail_info_date.setTypeface(typeface);
        detail_delete.setTypeface(typeface);
        detail_add_white.setTypeface(typeface);
        detail_add_black.setTypeface(typeface);
        detail_notes.setTypeface(typeface);
        mDetailFavor.setTypeface(typeface);
        detail_share.setTypeface(typeface);
        dialog_remark_close.setTypeface(typeface);
        dialog_remark_number.setTypeface(typeface);
        dialog_remark_submit.setTypeface(typeface);
        mDetailUpload.setTypeface(typeface);

        // Falls back to a fixed label when the display name is null or empty, since
        // TextUtils.isEmpty treats both alike.
        detail_info_name.setText(recordCall.getShowName());
        if(TextUtils.isEmpty(recordCall.getShowName())){
            detail_info_name.setText("Unknow");

        }
        // A default avatar generated from the number is shown first; the asynchronous photo lookup
        // started further down may replace it.
        Drawable defaultDrawable = DefaultAvatar.getDefaultDrawable(recordCall.getNumber(), context);
        detail_info_icon.setImageDrawable(defaultDrawable);
        // Picks the call-direction icon from the phone status: 0 shows no icon, 110 shows call_in,
        // and any other value shows call_out.
        if (recordCall.getPhonestatus() == 0) {
            detail_info_date.setCompoundDrawables(null, null, null, null);
        } else if (recordCall.getPhonestatus() == 110) {
            Drawable drawable_call_status = context.getResources().getDrawable(R.drawable.call_in);
            // setCompoundDrawables draws with whatever bounds the drawable already has, so bounds
            // are set from its minimum size first; without this step the icon would be drawn with
            // empty bounds.
            drawable_call_status.setBounds(0, 0, drawable_call_status.getMinimumWidth(), drawable_call_status.getMinimumHeight());
            detail_info_date.setCompoundDrawables(drawable_call_status, null, null, null);
        } else {
            Drawable drawable_call_status = context.getResources().getDrawable(R.drawable.call_out);
            drawable_call_status.setBounds(0, 0, drawable_call_status.getMinimumWidth(), drawable_call_status.getMinimumHeight());
            detail_info_date.setCompoundDrawables(drawable_call_status, null, null, null);
        }
        // Only the favored case is set here; an unfavored record keeps the icon the layout
        // declares. The favor click later swaps between the filled and outline icons.
        if (recordCall.isfavor()) {
            Drawable drawable_favor = context.getResources().getDrawable(R.drawable.favorite_grey);
            drawable_favor.setBounds(0, 0, drawable_favor.getMinimumWidth(), drawable_favor.getMinimumHeight());
            mDetailFavor.setCompoundDrawables(drawable_favor, null, null, null);
        }
        // An upload flag of 1 shows the greyed "uploaded" state; any other value shows the upload
        // prompt in the darker color.
        if (recordCall.getIsupload() == 1) {
            // 已经上传完成
            mDetailUpload.setText(R.string.Uploaded);
            mDetailUploadIcon.setImageResource(R.drawable.pdt_uploaded);
            mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_DEDEDE));
        }else {
            //暂未上传
            mDetailUpload.setText(R.string.upload);
            mDetailUploadIcon.setImageResource(R.drawable.pdt_upload_24dp);
            mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
        }
        // The icon is made visible in both states; the progress bar is switched on only once an
        // upload starts.
        mDetailUploadIcon.setVisibility(View.VISIBLE);
        detail_info_date.setText(recordCall.getRecorddate());
        detail_info_time.setText(recordCall.getTimespanstring());
        // The remark editor starts collapsed and is opened by the notes button.
        detail_notes_el.initExpand(false);
        // One player per dialog, created before the sheet so that the dismiss listener and the
        // click handlers share the same instance; it is released in onDismiss.
        final PlayerUtil player = new PlayerUtil(mDetailPalySb, mDetailPalyTime, mDetailPalyButton);

        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        // For Arabic locales the window is forced right-to-left. setLayoutDirection exists from
        // API 17, hence the version check, and the window null check guards the call.
        if(Utils.isArabic(context)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1&&sheetDialog.getWindow()!=null){
            sheetDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // setContentView wraps the view in the design library's sheet container. After this call
        // the view's parent is the sheet view that BottomSheetBehavior.from reads, so calling from
        // before this line would pass a null parent.
        sheetDialog.setContentView(dialog_detail_view);
        final BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from(((View) dialog_detail_view.getParent()));
        // The sheet is shown before design_bottom_sheet is looked up. That view's background is
        // then made transparent, so the layout's own background is what shows.
        sheetDialog.show();
        View mBottomSheet = sheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if(mBottomSheet != null){
            mBottomSheet.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        }

        // The icon is tagged with the number before the photo task starts, and the task receives
        // the same view and number.
        detail_info_icon.setTag(recordCall.getNumber());
        //按号码异步加载联系人头像
        AsyncLoadPhotoByNumber task = new AsyncLoadPhotoByNumber(context, detail_info_icon, recordCall.getNumber());
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so the
        // lookup is not queued behind other AsyncTasks in the app.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // With a saved remark, the editor is prefilled with all text selected, so typing replaces
        // it. The counter is set by hand because the text watcher is attached only at the end of
        // the method; a 9-character remark gives "9/50". Without a remark, the notes label is
        // hidden.
        if (recordCall.getRemark() != null) {
            dialog_remark_et.setText(recordCall.getRemark());
            dialog_remark_et.setSelection(recordCall.getRemark().length());
            dialog_remark_et.selectAll();
            String length = dialog_remark_et.length() + "/50";
            dialog_remark_number.setText(length);
            if(TextUtils.isEmpty(length)){
                dialog_remark_number.setText("Unknow");

            }
            detail_info_notes.setText(recordCall.getRemark());
            detail_info_notes.setVisibility(View.VISIBLE);
        } else {
            detail_info_notes.setVisibility(View.GONE);
        }

        // Dragging the sheet down to collapsed or hidden dismisses the dialog. The delete flow
        // reuses this path by setting STATE_COLLAPSED. onSlide is left empty.
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN||i == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetDialog.dismiss();
                }
            }

            @Override
            public void onSlide(View view, float v) {
            }
        });
        // Peek height is set to the content view's current height and the state to expanded, so
        // the sheet opens at content height instead of at its default peek.
        mDialogBehavior.setPeekHeight(dialog_detail_view.getHeight());
        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Dismissal ends every way of closing this sheet, so the player is released whether the
        // sheet is dragged away, the record is deleted or the play area is tapped.
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                player.destroyPlay();
            }
        });
        // One listener serves all the clickable views, branching on the view id. A case only
        // reacts once its view is registered with setOnClickListener at the end of the method.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (view.getId()) {
                    case R.id.dialog_remark_close:
                        // Toggles the editor without saving; any text typed so far stays in the
                        // field for the next time it opens.
                        detail_notes_el.toggleExpand(); //收起备注
                        break;
                    case R.id.dialog_remark_submit:
                        // An empty remark, or one over 200 characters, shows a hint toast and
                        // returns with the editor still open. For example, 120 characters are
                        // accepted and 201 are rejected.
                        final String remark = dialog_remark_et.getText().toString();
                        if ("".equals(remark)||dialog_remark_et.length()>200) {
                            Toast.makeText(context, R.string.Take_notes_of_this_record,Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The record and the notes label change at once on the UI thread, while
                        // the database write runs on a separate plain thread keyed by file path.
                        // The broadcast below is sent without waiting for that thread.
                        recordCall.setRemark(remark);
                        detail_info_notes.setText(recordCall.getRemark());
                        detail_info_notes.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RecordCallDb.get().updateRemarkData(recordCall.getFilepath(), remark);
                            }
                        }).start();
                        // After a save the editor collapses, and receivers of
                        // RECORDING_UPDATE_BROADCAST are told to reload.
                        detail_notes_el.toggleExpand(); //收起备注
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                        break;
                    case R.id.detail_delete:
                        // Deletion asks for confirmation first. Only the positive button removes
                        // anything; cancel just closes the confirmation and leaves the sheet open.
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.Delete)
                                .setMessage(R.string.Are_you_sure_you_want_to_delete)
                                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // doInBackground removes the database row and then the
                                        // audio file off the UI thread. onPostExecute runs back on
                                        // the UI thread to show the toast, send the broadcast and
                                        // close the sheet.
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected void onPostExecute(Void aVoid) {
                                                super.onPostExecute(aVoid);
                                                Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                                LocalBroadcastManager.getInstance(context)
                                                        .sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                                                // Collapsing triggers the sheet callback above,
                                                // which dismisses the dialog and so releases the
                                                // player.
                                                mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                            }

                                            @Override
                                            protected Void doInBackground(Void... voids) {
                                                // The row is found by file path, the same key that
                                                // the remark and favor updates use.
                                                RecordCallDb.get().deleteDataFromPath(recordCall.getFilepath());
                                                File file = new File(recordCall.getFilepath());
                                                file.delete();
                                                return null;
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    case R.id.detail_add_white:
                        // Adds the number to the custom list with type 0, after stripping spaces,
                        // so "12 34 56" is stored as "123456". The database write runs on the UI
                        // thread, and the success toast follows it directly.
                        CustomRecord customRecordWhite = new CustomRecord();
                        customRecordWhite.setPhone(recordCall.getNumber().replace(" ", ""));
                        customRecordWhite.setName(recordCall.getName());
                        customRecordWhite.setType(0);
                        CustomRecordDb.get().addPhoneNumber(customRecordWhite);
                        Toast.makeText(context,context.getString(R.string.custom_addnumber_success), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.detail_add_black:
                        // Same as the white entry except for type 1; the two buttons differ only
                        // in that value.
                        CustomRecord customRecordBlack = new CustomRecord();
                        customRecordBlack.setPhone(recordCall.getNumber().replace(" ", ""));
                        customRecordBlack.setName(recordCall.getName());
                        customRecordBlack.setType(1);
                        CustomRecordDb.get().addPhoneNumber(customRecordBlack);
                        Toast.makeText(context,context.getString(R.string.custom_addnumber_success), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.detail_favor: // 加入或取消Favor
                        // Flips the favorite flag on the record and writes the change to the
                        // database on the UI thread. It then swaps the icon between filled and
                        // outline and broadcasts so that lists refresh.
                        if (recordCall.isfavor()) {
                            recordCall.setIsfavor(false);
                            RecordCallDb.get().removeFavor(recordCall.getFilepath());
                            Drawable drawable_favor = context.getResources().getDrawable(R.drawable.favorite_outline_grey);
                            drawable_favor.setBounds(0, 0, drawable_favor.getMinimumWidth(), drawable_favor.getMinimumHeight());
                            mDetailFavor.setCompoundDrawables(drawable_favor, null, null, null);
                        } else {
                            recordCall.setIsfavor(true);
                            RecordCallDb.get().addFavor(recordCall.getFilepath());
                            Drawable drawable_favor = context.getResources().getDrawable(R.drawable.favorite_grey);
                            drawable_favor.setBounds(0, 0, drawable_favor.getMinimumWidth(), drawable_favor.getMinimumHeight());
                            mDetailFavor.setCompoundDrawables(drawable_favor, null, null, null);
                        }
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                        break;
                    case R.id.detail_share:
                        //默认分享
                        Utils.shareAudio(context,recordCall.getFilepath());
                        break;

                    case R.id.detail_paly_fb:
                        // 展开播放界面并播放
                        int itemTotleWidth=280;
                        if (!Utils.isArabic(context)) {
                            itemTotleWidth=-itemTotleWidth;
                        }
                        com.github.florent37.viewanimator.ViewAnimator.animate(mDetailPalyFb)
                                .dp()
                                .translationY(0, -36)
                                .translationX(0, itemTotleWidth)
                                .duration(200L)
                                .interpolator(new LinearInterpolator())
                                .onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        // Any exception thrown while hiding the FAB or revealing
                                        // the panel is printed and swallowed; in that case
                                        // playback does not start.
                                        try {
                                            mDetailPalyFb.setVisibility(View.GONE);
                                            // Circular reveal needs API 21; older devices take the
                                            // else branch with a plain fade.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                float finalRadius = 0;
                                                int cx = 0;
                                                int cy = 0;
                                                int[] play_button_point = new int[2];
                                                // The reveal centre is the middle of the play
                                                // button. x is its position in the window plus half
                                                // its width; y is its top within its parent plus
                                                // half its height. The radius is hypot(panelWidth -
                                                // cx, panelHeight / 2) with integer halving. For a
                                                // panel 360 by 120 with cx 40, that is hypot(320,
                                                // 60), about 325.6.
                                                mDetailPalyButton.getLocationInWindow(play_button_point);
                                                cx = play_button_point[0] + mDetailPalyButton.getWidth() / 2;
                                                cy = mDetailPalyButton.getTop() + mDetailPalyButton.getHeight() / 2;
                                                finalRadius = (float) Math.hypot(mDetailPalyFl.getWidth() - cx, mDetailPalyFl.getHeight() / 2);

                                                // The panel's background is turned blue, and its
                                                // circle grows from radius 0 to finalRadius over 500
                                                // ms with an accelerate-decelerate curve.
                                                Animator anim = ViewAnimationUtils.createCircularReveal(mDetailPalyFl, cx, cy, 0, finalRadius);
                                                mDetailPalyFl.setBackgroundColor(ContextCompat.getColor(context,R.color.colorblue));
                                                anim.setDuration(500);
                                                anim.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {
                                                    }

                                                    // Playback of the record's file starts only after
                                                    // the reveal has finished; the start, cancel and
                                                    // repeat callbacks do nothing.
                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        //动画结束播放音频
                                                        player.playUrl(recordCall.getFilepath());
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {
                                                    }

                                                });
                                                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                                // The panel is made visible and faded from alpha 0
                                                // to 1 over the same 500 ms as the reveal.
                                                mDetailPalyLl.setVisibility(View.VISIBLE);
                                                com.github.florent37.viewanimator.ViewAnimator
                                                        .animate(mDetailPalyLl)
                                                        .alpha(0, 1)
                                                        .duration(500L)
                                                        .start();
                                                anim.start();

                                            } else {
                                                // Without reveal support, the background view is
                                                // hidden, the panel fades in, and playback starts
                                                // right away.
                                                detail_paly_bg.setVisibility(View.GONE);
                                                mDetailPalyLl.setVisibility(View.VISIBLE);
                                                com.github.florent37.viewanimator.ViewAnimator
                                                        .animate(mDetailPalyLl)
                                                        .alpha(0, 1)
                                                        .duration(500L)
                                                        .start();
                                                player.playUrl(recordCall.getFilepath());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                        break;
                    case R.id.detail_paly_button:
                        // 播放
                        player.playButtonVideo(recordCall.getFilepath());
                        break;
                    case R.id.detail_notes:
                        // Toggles the remark editor, then re-applies the peek height and the
                        // expanded state, so the sheet follows the new content height.
                        detail_notes_el.toggleExpand();
                        mDialogBehavior.setPeekHeight(dialog_detail_view.getHeight());
                        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case R.id.detail_paly_fl:
                        // 播放界面未显示时点击关闭弹窗
                        if (mDetailPalyLl.getVisibility() == View.INVISIBLE || mDetailPalyLl.getVisibility() == View.GONE) {
                            // Debug logging runs only when LogE.isLog is set.
                            if (LogE.isLog) {
                                LogE.e("wbb", "如果播放界面没有显示，点击取消弹窗");
                            }
                            sheetDialog.dismiss();
                        }
                        break;
                    case R.id.detail_upload_click:
                        // An upload starts only for records not marked as uploaded. The label
                        // switches to an uploading state, and the icon is swapped for the progress
                        // bar until a callback arrives.
                        if (recordCall.getIsupload() != 1) {
                            // 没有上传 就上传给drive
                            mDetailUpload.setText(R.string.Uploading);
                            mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_DEDEDE));
                            mDetailUploadIcon.setVisibility(View.GONE);
                            mDetailUploadProgress.setVisibility(View.VISIBLE);
                            UploadManager.startUploadFile(context, recordCall.getFilepath(), new CallBackUpload() {
                                @Override
                                public void ok() {
                                    // On success the flag is set on this record object and the UI
                                    // moves to the uploaded state with a custom toast; this
                                    // callback writes nothing to RecordCallDb itself.
                                    recordCall.setIsupload(1);
                                    mDetailUpload.setText(R.string.Uploaded);
                                    mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_DEDEDE));
                                    mDetailUploadIcon.setImageResource(R.drawable.pdt_uploaded);
                                    mDetailUploadIcon.setVisibility(View.VISIBLE);
                                    mDetailUploadProgress.setVisibility(View.GONE);
                                    String str=context.getString(R.string.recording_uploaded_to_Google_Drive_successfully);
                                    ToastUtil.showCustomToast(context,str,R.drawable.toast_upload_success);
                                }

                                @Override
                                public void onError(int requestCode) {
                                    // On error, a failure toast with the error icon is shown, and
                                    // the label, icon and color return to the upload prompt, so
                                    // the user can tap again.
                                    String str=context.getString(R.string.upload_failed);
                                    if (requestCode==-2) {
                                        ToastUtil.showCustomToast(context,str,R.drawable.toast_upload_erro);
                                    }else{
                                        ToastUtil.showCustomToast(context,str,R.drawable.toast_upload_erro);
                                    }

                                    mDetailUpload.setText(R.string.upload);
                                    mDetailUploadIcon.setImageResource(R.drawable.pdt_upload_24dp);
                                    mDetailUploadIcon.setVisibility(View.VISIBLE);
                                    mDetailUploadProgress.setVisibility(View.GONE);
                                    mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
                                }

                                // Progress reports are ignored; nothing beyond the progress bar
                                // shown at the start reflects them.
                                @Override
                                public void onUpLoadProgress(long uploadBytes, long totalBytes) {

                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // These registrations are what make the switch cases reachable; a new case needs a
        // matching line here.
        detail_delete.setOnClickListener(clickListener);
        detail_add_white.setOnClickListener(clickListener);
        detail_add_black.setOnClickListener(clickListener);
        detail_notes.setOnClickListener(clickListener);
        mDetailFavor.setOnClickListener(clickListener);
        detail_share.setOnClickListener(clickListener);
        mDetailPalyFb.setOnClickListener(clickListener);
        mDetailPalyButton.setOnClickListener(clickListener);
        dialog_remark_close.setOnClickListener(clickListener);
        dialog_remark_submit.setOnClickListener(clickListener);
        mDetailPalyFl.setOnClickListener(clickListener);
        mDetailUploadClick.setOnClickListener(clickListener);
        dialog_remark_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rewrites the counter as "length/50" on each change and turns it red above 50;
                // for example, 51 characters show "51/50" in red. Submission is checked separately
                // in the click listener.
                String length = dialog_remark_et.length() + "/50";
                dialog_remark_number.setText(length);
                if(dialog_remark_et.length()>50){
                    dialog_remark_number.setTextColor(dialog_remark_et.getResources().getColor(R.color.red));
                }else{
                    dialog_remark_number.setTextColor(context.getResources().getColor(R.color.no_text));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Shows the detail sheet for a RecordPenCall. It follows the same sheet, player, remark,
     * delete and upload flow as showDetailDialog, without the avatar, call-direction icon,
     * favorite, share and number-list actions. Remarks and deletion go through the pen-specific
     * RecordCallDb methods. Closing or submitting the remark editor also hides the soft keyboard.
     */
    public static void showRecordPenDetailDialog(final Context context, final RecordPenCall recordCall){
        Typeface typeface = TypeUtils.getRegular();
        // Inflated with a null parent; the parent that BottomSheetBehavior.from needs comes from
        // setContentView below.
        View dialog_detail_view = LayoutInflater.from(context).inflate(R.layout.dialog_recorde_pen_detail,null);
        final LinearLayout mDetailPalyLl   = (LinearLayout) dialog_detail_view.findViewById(R.id.detail_paly_ll);
        final RelativeLayout mDetailPalyFl = (RelativeLayout) dialog_detail_view.findViewById(R.id.detail_paly_fl);
        final RelativeLayout detail_paly_bg = (RelativeLayout) dialog_detail_view.findViewById(R.id.detail_paly_bg);
        final ExpandLayout detail_notes_el = (ExpandLayout) dialog_detail_view.findViewById(R.id.detail_notes_el);
        final ImageView mDetailPalyButton   = (ImageView) dialog_detail_view.findViewById(R.id.detail_paly_button);
        final  EditText dialog_remark_et =  (EditText) dialog_detail_view.findViewById(R.id.dialog_remark_et);
        SeekBar mDetailPalySb   = (SeekBar) dialog_detail_view.findViewById(R.id.detail_paly_sb);
        TextView  mDetailPalyTime = (TextView) dialog_detail_view.findViewById(R.id.detail_paly_time);
        LinearLayout detail_info_ll  = (LinearLayout) dialog_detail_view.findViewById(R.id.detail_info_ll);
        TextView detail_info_name   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_name);
        TextView dialog_remark_number   = (TextView) dialog_detail_view.findViewById(R.id.dialog_remark_number);
        TextView detail_info_time   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_time);
        TextView detail_info_date   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_date);
        TextView detail_delete   = (TextView) dialog_detail_view.findViewById(R.id.detail_delete);
        TextView detail_notes   = (TextView) dialog_detail_view.findViewById(R.id.detail_notes);
        final TextView detail_info_notes   = (TextView) dialog_detail_view.findViewById(R.id.detail_info_notes);
        TextView dialog_remark_close   = (TextView) dialog_detail_view.findViewById(R.id.dialog_remark_close);
        TextView dialog_remark_submit   = (TextView) dialog_detail_view.findViewById(R.id.dialog_remark_submit);
        final FloatingActionButton mDetailPalyFb   = (FloatingActionButton) dialog_detail_view.findViewById(R.id.detail_paly_fb);
        final TextView mDetailUpload   = (TextView) dialog_detail_view.findViewById(R.id.detail_upload);
        final LinearLayout mDetailUploadClick   = (LinearLayout) dialog_detail_view.findViewById(R.id.detail_upload_click);
        final ImageView mDetailUploadIcon   = (ImageView) dialog_detail_view.findViewById(R.id.detail_upload_icon);
        final ProgressBar mDetailUploadProgress   = (ProgressBar) dialog_detail_view.findViewById(R.id.detail_upload_progress);

        mDetailPalyTime.setTypeface(typeface);
        detail_info_name.setTypeface(typeface);
        detail_info_time.setTypeface(typeface);
        detail_info_date.setTypeface(typeface);
        detail_delete.setTypeface(typeface);
        detail_notes.setTypeface(typeface);
        dialog_remark_close.setTypeface(typeface);
        dialog_remark_number.setTypeface(typeface);
        dialog_remark_submit.setTypeface(typeface);
        mDetailUpload.setTypeface(typeface);

        // The title is the file name with no empty-name fallback; date and length come straight
        // from the record.
        detail_info_name.setText(recordCall.getFilename());
        detail_info_date.setText(recordCall.getRecorddate());
        detail_info_time.setText(recordCall.getTimespanstring());
        detail_notes_el.initExpand(false);
        // One player per dialog, shared by the click handlers and released by the dismiss listener
        // below.
        final PlayerUtil player = new PlayerUtil(mDetailPalySb, mDetailPalyTime, mDetailPalyButton);

        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        // Same right-to-left handling as the call dialog: forced for Arabic locales on API 17 and
        // above when the window exists.
        if(Utils.isArabic(context)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1&&sheetDialog.getWindow()!=null){
            sheetDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        sheetDialog.setContentView(dialog_detail_view);
        // Must follow setContentView, which gives the view the sheet parent that this lookup
        // reads.
        final BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from(((View) dialog_detail_view.getParent()));
        sheetDialog.show();
        View mBottomSheet = sheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if(mBottomSheet != null){
            mBottomSheet.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        }
        // Prefills and selects an existing remark and sets the counter by hand, since the text
        // watcher is attached only at the end of the method; a null remark hides the notes label.
        if (recordCall.getRemark() != null) {
            dialog_remark_et.setText(recordCall.getRemark());
            dialog_remark_et.setSelection(recordCall.getRemark().length());
            dialog_remark_et.selectAll();
            String length = dialog_remark_et.length() + "/50";
            dialog_remark_number.setText(length);
            if(TextUtils.isEmpty(length)){
                dialog_remark_number.setText("Unknow");

            }
            detail_info_notes.setText(recordCall.getRemark());
            detail_info_notes.setVisibility(View.VISIBLE);
        } else {
            detail_info_notes.setVisibility(View.GONE);
        }
        // Upload state: 1 shows the uploaded label and icon; any other value shows the upload
        // prompt.
        if (recordCall.getIsupload() == 1) {
            // 已经上传完成
            mDetailUpload.setText(R.string.Uploaded);
            mDetailUploadIcon.setImageResource(R.drawable.pdt_uploaded);
            mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_DEDEDE));
        }else {
            //暂未上传
            mDetailUpload.setText(R.string.upload);
            mDetailUploadIcon.setImageResource(R.drawable.pdt_upload_24dp);
            mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
        }
        mDetailUploadIcon.setVisibility(View.VISIBLE);
        // Collapsed or hidden dismisses the dialog; the delete flow closes the sheet through here
        // by setting STATE_COLLAPSED.
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN||i == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetDialog.dismiss();
                }
            }

            @Override
            public void onSlide(View view, float v) {
            }
        });
        mDialogBehavior.setPeekHeight(dialog_detail_view.getHeight());
        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Dismissal is the one place where this dialog's player is destroyed.
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                player.destroyPlay();
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (view.getId()) {
                    case R.id.dialog_remark_close:
                        detail_notes_el.toggleExpand(); //收起备注
                        // The keyboard is hidden using the detail view's window token;
                        // getSystemService may return null, hence the check.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.hideSoftInputFromWindow(dialog_detail_view.getWindowToken(), 0);
                        break;
                    case R.id.dialog_remark_submit:
                        final String remark = dialog_remark_et.getText().toString();
                        // Rejects empty text, or more than 200 characters, with a toast. Unlike
                        // the call dialog it does not return early, so the keyboard is hidden
                        // after either outcome.
                        if ("".equals(remark)||dialog_remark_et.length()>200) {
                            Toast.makeText(context, R.string.Take_notes_of_this_record,Toast.LENGTH_LONG).show();
                        }else {
                            recordCall.setRemark(remark);
                            detail_info_notes.setText(recordCall.getRemark());
                            detail_info_notes.setVisibility(View.VISIBLE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Persists the remark through the pen-specific update on a
                                    // separate thread, keyed by file path; the broadcast below
                                    // does not wait for it.
                                    RecordCallDb.get().updateRecordPenRemarkData(recordCall.getFilepath(), remark);
                                }
                            }).start();
                            detail_notes_el.toggleExpand(); //收起备注
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                        }
                        InputMethodManager imm2 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm2 != null) imm2.hideSoftInputFromWindow(dialog_detail_view.getWindowToken(), 0);
                        break;
                    case R.id.detail_delete:
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.Delete)
                                .setMessage(R.string.Are_you_sure_you_want_to_delete)
                                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Same two-phase delete: the row and the file are removed
                                        // on a pool thread. Then the toast, the broadcast and the
                                        // collapse run on the UI thread, and the collapse
                                        // dismisses the sheet.
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected void onPostExecute(Void aVoid) {
                                                super.onPostExecute(aVoid);
                                                Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                                LocalBroadcastManager.getInstance(context)
                                                        .sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                                                mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                            }

                                            @Override
                                            protected Void doInBackground(Void... voids) {
                                                RecordCallDb.get().deleteRecordPenFromPath(recordCall.getFilepath());
                                                File file = new File(recordCall.getFilepath());
                                                file.delete();
                                                return null;
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;

                    case R.id.detail_paly_fb:
                        // 展开播放界面并播放
                        int itemTotleWidth=280;
                        if (!Utils.isArabic(context)) {
                            itemTotleWidth=-itemTotleWidth;
                        }
                        com.github.florent37.viewanimator.ViewAnimator.animate(mDetailPalyFb)
                                .dp()
                                .translationY(0, -36)
                                .translationX(0, itemTotleWidth)
                                .duration(200L)
                                .interpolator(new LinearInterpolator())
                                .onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        try {
                                            mDetailPalyFb.setVisibility(View.GONE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                float finalRadius = 0;
                                                int cx = 0;
                                                int cy = 0;
                                                int[] play_button_point = new int[2];
                                                // Centre and radius are computed as in the call
                                                // dialog; a panel 400 by 100 with cx 50 gives
                                                // hypot(350, 50), about 353.6.
                                                mDetailPalyButton.getLocationInWindow(play_button_point);
                                                cx = play_button_point[0] + mDetailPalyButton.getWidth() / 2;
                                                cy = mDetailPalyButton.getTop() + mDetailPalyButton.getHeight() / 2;
                                                finalRadius = (float) Math.hypot(mDetailPalyFl.getWidth() - cx, mDetailPalyFl.getHeight() / 2);

                                                Animator anim = ViewAnimationUtils.createCircularReveal(mDetailPalyFl, cx, cy, 0, finalRadius);
                                                mDetailPalyFl.setBackgroundColor(ContextCompat.getColor(context,R.color.colorblue));
                                                anim.setDuration(500);
                                                anim.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {
                                                    }

                                                    // The record's audio begins only when the reveal
                                                    // ends.
                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        //动画结束播放音频
                                                        if (player != null) player.playUrl(recordCall.getFilepath());
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {
                                                    }

                                                });
                                                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                                mDetailPalyLl.setVisibility(View.VISIBLE);
                                                com.github.florent37.viewanimator.ViewAnimator
                                                        .animate(mDetailPalyLl)
                                                        .alpha(0, 1)
                                                        .duration(500L)
                                                        .start();
                                                anim.start();

                                            } else {
                                                // Below API 21 the panel fades in without a reveal
                                                // and playback starts immediately.
                                                detail_paly_bg.setVisibility(View.GONE);
                                                mDetailPalyLl.setVisibility(View.VISIBLE);
                                                com.github.florent37.viewanimator.ViewAnimator
                                                        .animate(mDetailPalyLl)
                                                        .alpha(0, 1)
                                                        .duration(500L)
                                                        .start();
                                                player.playUrl(recordCall.getFilepath());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                        break;
                    case R.id.detail_paly_button:
                        // 播放
                        player.playButtonVideo(recordCall.getFilepath());
                        break;
                    case R.id.detail_notes:
                        // Toggles the editor, then re-applies the peek height and the expanded
                        // state to fit the new content.
                        detail_notes_el.toggleExpand();
                        mDialogBehavior.setPeekHeight(dialog_detail_view.getHeight());
                        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case R.id.detail_paly_fl:
                        // 播放界面未显示时点击关闭弹窗
                        if (mDetailPalyLl.getVisibility() == View.INVISIBLE || mDetailPalyLl.getVisibility() == View.GONE) {
                            if (LogE.isLog) {
                                LogE.e("wbb", "如果播放界面没有显示，点击取消弹窗");
                            }
                            sheetDialog.dismiss();
                        }
                        break;
                    case R.id.detail_upload_click:
                        // Starts an upload only for records not yet marked as uploaded, showing
                        // the progress bar meanwhile.
                        if (recordCall.getIsupload() != 1) {
                            // 没有上传 就上传给drive
                            mDetailUpload.setText(R.string.Uploading);
                            mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_DEDEDE));
                            mDetailUploadIcon.setVisibility(View.GONE);
                            mDetailUploadProgress.setVisibility(View.VISIBLE);
                            UploadManager.startUploadFile(context, recordCall.getFilepath(), new CallBackUpload() {
                                @Override
                                public void ok() {
                                    // Success sets the flag on this object and shows the
                                    // upload_successful message, a different string from the call
                                    // dialog's success text.
                                    recordCall.setIsupload(1);
                                    mDetailUpload.setText(R.string.Uploaded);
                                    mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_DEDEDE));
                                    mDetailUploadIcon.setImageResource(R.drawable.pdt_uploaded);
                                    mDetailUploadIcon.setVisibility(View.VISIBLE);
                                    mDetailUploadProgress.setVisibility(View.GONE);
                                    String str=context.getString(R.string.upload_successful);
                                    ToastUtil.showCustomToast(context,str,R.drawable.toast_upload_success);
                                }

                                @Override
                                public void onError(int requestCode) {
                                    // Failure shows the upload_failed toast and restores the
                                    // upload prompt so the user can retry.
                                    String str=context.getString(R.string.upload_failed);
                                    if (requestCode==-2) {
                                        ToastUtil.showCustomToast(context,str,R.drawable.toast_upload_erro);
                                    }else{
                                        ToastUtil.showCustomToast(context,str,R.drawable.toast_upload_erro);
                                    }
                                    mDetailUpload.setText(R.string.upload);
                                    mDetailUploadIcon.setImageResource(R.drawable.pdt_upload_24dp);
                                    mDetailUploadIcon.setVisibility(View.VISIBLE);
                                    mDetailUploadProgress.setVisibility(View.GONE);
                                    mDetailUpload.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
                                }

                                @Override
                                public void onUpLoadProgress(long uploadBytes, long totalBytes) {

                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Only these eight views are wired, so only these switch cases can fire.
        detail_delete.setOnClickListener(clickListener);
        detail_notes.setOnClickListener(clickListener);
        mDetailPalyFb.setOnClickListener(clickListener);
        mDetailPalyButton.setOnClickListener(clickListener);
        dialog_remark_close.setOnClickListener(clickListener);
        dialog_remark_submit.setOnClickListener(clickListener);
        mDetailPalyFl.setOnClickListener(clickListener);
        mDetailUploadClick.setOnClickListener(clickListener);
        dialog_remark_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counter shows "length/50" and turns red above 50, as in the call dialog.
                String length = dialog_remark_et.length() + "/50";
                dialog_remark_number.setText(length);
                if(dialog_remark_et.length()>50){
                    dialog_remark_number.setTextColor(dialog_remark_et.getResources().getColor(R.color.red));
                }else{
                    dialog_remark_number.setTextColor(context.getResources().getColor(R.color.no_text));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * 未授予悬浮窗权限时显示提示弹窗
     * @return 是否显示了弹窗
     */

    public static boolean openDialogPermissionDialog(final Activity activity){
        // On API 23 and above, when the app may not draw over other apps, shows a tip dialog and
        // returns true. Otherwise it returns false without showing anything, including on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(activity)) {
            View dialog_tip_view = LayoutInflater.from(activity).inflate(R.layout.dialog_tip,null);
            TextView tip_title   = (TextView) dialog_tip_view.findViewById(R.id.dialog_tip_title);
            TextView tip_message   = (TextView) dialog_tip_view.findViewById(R.id.dialog_tip_masage);
            FrameLayout tip_click   = (FrameLayout) dialog_tip_view.findViewById(R.id.dialog_tip_click);
            TextView tip_click_text   = (TextView) dialog_tip_view.findViewById(R.id.dialog_tip_click_text);
            ImageView tip_close   = (ImageView) dialog_tip_view.findViewById(R.id.dialog_tip_close);

            Typeface typeface = TypeUtils.getRegular();
            tip_title.setTypeface(typeface, Typeface.BOLD);
            tip_message.setTypeface(typeface);
            tip_click_text.setTypeface(typeface);
            tip_title.setText(activity.getString(R.string.Draw_over_the_app));
            tip_message.setText(activity.getString(R.string.dialog_permission_tip_massage));
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(dialog_tip_view).create();
            // Outside taps do not close it; the close icon or the action button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The window is sized after show() to 280 dp, converted to pixels by Utils.dip2px,
            // with the height wrapping its content.
            if(dialog.getWindow()!=null){
                dialog.getWindow().setLayout(Utils.dip2px(activity,280),ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            tip_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog!=null)dialog.dismiss();
                }
            });
            tip_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the system overlay-permission page for this package, addressed by
                        // a "package:" URI, then shows the floating tip. If starting the page
                        // throws, the exception is printed and the tip is skipped. The dialog is
                        // dismissed either way.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, 10021);
                        showPermisionTip();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(dialog!=null)dialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Builds the permission tip on the application context rather than an activity, so its window
     * gets the TYPE_TOAST type before show(). It is shown only when a window exists; any
     * exception, such as the system refusing that window, is printed and swallowed.
     */
    public static void showPermisionTip() {
        try {
            DialogPermision mDialogPermision=new DialogPermision(MyApplication.getInstance(),R.style.CustomDialog4);
            if(mDialogPermision.getWindow()!=null){
                mDialogPermision.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                mDialogPermision.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置引导弹窗，只显示一次
     */
    public static void openSettingGuideDialog(final Context context) {
        // The guide appears only while AppPreferences reports it as not yet shown. The flag is set
        // right after showing, so the dialog appears once no matter how it is closed.
        if(AppPreferences.IsShowGudioSettingDialog()){
            View dialog_guide_view = LayoutInflater.from(context).inflate(R.layout.dialog_guide_setting,null);

            TextView tip_title   = (TextView) dialog_guide_view.findViewById(R.id.dialog_guide_title);
            TextView tip_message   = (TextView) dialog_guide_view.findViewById(R.id.dialog_guide_massage);
            TextView tip_close   = (TextView) dialog_guide_view.findViewById(R.id.dialog_guide_close);
            TextView tip_go_text   = (TextView) dialog_guide_view.findViewById(R.id.dialog_guide_go_text);
            FrameLayout tip_go    = (FrameLayout) dialog_guide_view.findViewById(R.id.dialog_guide_go);

            Typeface typeface = TypeUtils.getRegular();
            tip_title.setTypeface(typeface, Typeface.BOLD);
            tip_message.setTypeface(typeface);
            tip_close.setTypeface(typeface);
            tip_go_text.setTypeface(typeface);

            // Outside taps do not cancel it; it is sized to 280 dp wide after show().
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(dialog_guide_view).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            if(dialog.getWindow()!=null){
                dialog.getWindow().setLayout(Utils.dip2px(context,280),ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            tip_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( dialog!=null)dialog.dismiss();
                }
            });
            tip_go.setOnClickListener(new View.OnClickListener() {
                // Opens SettingsActivity with the boolean extra "fromguidedialog".
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. The
                // guide is dismissed 500 ms later through a Handler bound to the looper of the
                // calling thread, which is the main thread for click callbacks.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("fromguidedialog",true);
                    context.startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if( dialog!=null)dialog.dismiss();
                        }
                    },500);
                }
            });
            // Marks the guide as shown as soon as it is displayed, before any button is pressed.
            AppPreferences.setShowGudioSettingDialog();
        }
    }

    /**
     * 全屏的自定义设置引导弹窗，只显示一次
     */
    public static void openCustomSettingGuideDialog(final Context context) {
        // One-time full-screen guide, shown while AppPreferences allows it. A tap anywhere on the
        // content closes it, and the back key does not, because it is made non-cancelable.
        if(AppPreferences.IsShowCustomGudioSettingDialog()){
            final FullscreenDialog dialog = new FullscreenDialog(context);
            View dialog_fullscreen = LayoutInflater.from(context).inflate(R.layout.dialog_custom_setting,null);
            TextView tip_message   = (TextView) dialog_fullscreen.findViewById(R.id.custom_srtting_text);
            tip_message.setTypeface(TypeUtils.getRegular());
            dialog_fullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( dialog!=null)dialog.dismiss();
                }
            });
            // The dialog is shown first, then made non-cancelable, and only then given its content
            // view, in that order.
            dialog.show();
            dialog.setCancelable(false);
            dialog.setContentView(dialog_fullscreen);
            // Sets the shown flag so that later calls skip the guide.
            AppPreferences.setShowCustomGudioSettingDialog();
        }
    }
}
