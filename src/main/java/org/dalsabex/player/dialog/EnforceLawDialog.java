/*
 * Shows a dialog with a captured picture for one camera, plus a feedback field and Cancel/OK
 * buttons. setCameraId must run before the view is created, because onCreateView immediately
 * passes the stored id to EnforceLawHelper. getImageInfo parses the JSON reply and then either
 * hands the picture URL to showEnforceLawImage or shows the server message as a toast. The
 * progress bar is the shared state, and each completed load path hides it. Layout and view ids are
 * looked up by name through FakeR.
 */
package org.dalsabex.player.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Request;

import org.dalsabex.player.network.EnforceLawHelper;
import org.dalsabex.player.network.OkHttpClientManager;
import org.dalsabex.player.network.bean.EnforceLawBean;
import org.dalsabex.player.util.FakeR;

// 执法拍摄Dialog
public class EnforceLawDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by setCameraId; if it is still null at onCreateView, no request is sent and the progress
     * bar stays visible.
     */
    private String cameraId;
    /**
     * Created in onCreateView and reused by onClick to look up the same ids by name, so onClick
     * relies on onCreateView having run.
     */
    FakeR fakeR;
    ProgressBar bar;
    ImageView enforceLawImage;
    EditText feedbackInput;
    Button cancelBtn;
    Button okBtn;
    RelativeLayout feedbackContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 无标题Dialog
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击边框外部不隐藏
        getDialog().setCanceledOnTouchOutside(false);
        fakeR = new FakeR(getActivity());
        View viewRoot = inflater.inflate(fakeR.getId("layout", "dialog_enforce_law"), container, false);
        bar = viewRoot.findViewById(fakeR.getId("id", "image_progress_bar"));
        enforceLawImage = viewRoot.findViewById(fakeR.getId("id", "enforce_law_image"));
        feedbackInput = viewRoot.findViewById(fakeR.getId("id", "id_feedback_input"));
        feedbackContainer = viewRoot.findViewById(fakeR.getId("id", "feedback_container"));
        // Tapping the blank feedback area, not only the field itself, brings up the keyboard.
        feedbackContainer.setOnClickListener(this);
        cancelBtn = viewRoot.findViewById(fakeR.getId("id", "enforce_law_cancel"));
        cancelBtn.setOnClickListener(this);
        okBtn = viewRoot.findViewById(fakeR.getId("id", "enforce_law_ok"));
        okBtn.setOnClickListener(this);
        // The progress bar stays shown until the image load finishes, the request fails or the
        // server returns an error message.
        bar.setVisibility(View.VISIBLE);
        // The request starts only after every view is bound, because its callbacks touch bar and
        // enforceLawImage.
        getEnforceLawImage(cameraId);
        return viewRoot;
    }

    // 设置监控点
    public void setCameraId(String id) {
        cameraId = id;
    }

    // 打开键盘
    private void openInputMethod() {
        // Focus comes first so the soft keyboard types into the feedback field.
        feedbackInput.requestFocus();
        // 显示键盘
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so tapping the container while the keyboard is
        // open can hide it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 获取执法拍摄图片
    private void getEnforceLawImage(String cameraId) {
        LogUtils.d("HikVision_VideoEnforceLaw", "cameraId : " + cameraId);
        if (cameraId != null) {
            EnforceLawHelper.getEnforceLawInfo(cameraId, new EnforceLawHelper.OnEnforceLawInfoListener() {
                @Override
                public void onError(Request request, Exception e) {
                    bar.setVisibility(View.GONE);
                    ToastUtils.showShort(e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.d("HikVision_VideoEnforceLaw", "response : " + response);
                    // The raw body is logged above before it is parsed here.
                    getImageInfo(response);
                }
            });
        }
    }

    private void getImageInfo(String res) {
        Gson gson = new GsonBuilder().create();
        // Example: a body whose data carries picUrl loads that URL, while one with no data, code
        // "1" and a msg shows msg as a toast.
        EnforceLawBean bean = gson.fromJson(res, EnforceLawBean.class);
        if (bean.getData() != null) {
            String imageUrl = bean.getData().getPicUrl();
            showEnforceLawImage(imageUrl);
        } else if (!bean.getCode().equals("0")) {
            if (bean.getMsg() != null) {
                bar.setVisibility(View.GONE);
                ToastUtils.showShort(bean.getMsg());
            }
        }
    }

    private void showEnforceLawImage(String imgUrl) {
        OkHttpClientManager.getDisplayImageDelegate()
                .displayImage(enforceLawImage, imgUrl, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed image load only hides the bar and shows no message, unlike a
                        // failed info request.
                        bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        bar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Each click compares the view's id with ids resolved by name on every call.
     */
    @Override
    public void onClick(View v) {
        // 点击“Cancel”隐藏Dialog
        if (v.getId() == fakeR.getId("id", "enforce_law_cancel")) {
            dismiss();
        } else if (v.getId() == fakeR.getId("id", "enforce_law_ok")) {
            // 点击“ok”暂无操作

        } else if (v.getId() == fakeR.getId("id", "feedback_container")) {
            // 如果点击feedback空白处，直接调起键盘输入Feedback信息
            openInputMethod();
        }
    }
}
