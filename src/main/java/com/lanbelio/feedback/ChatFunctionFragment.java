/*
 * Builds, in code, a one-button panel whose tap opens the system picker for an image. The picked
 * content Uri comes back through onActivityResult and is copied into the cache folder. The copy is
 * decoded at a reduced power-of-two scale and wrapped as an image message for the listener's
 * topic. The listener shows the message, and CustService sends it. If addListener has not been
 * called before a picture is picked, the result is dropped.
 */
package com.lanbelio.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.io.IoUtils;

import java.io.File;

/**
 * The chat's function panel: picks a picture from the gallery and sends it as an image message.
 */
public class ChatFunctionFragment extends Fragment {

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int REQUEST_PICK_IMAGE = 0x201;
    /** Longest side of a sent picture, in pixels. */
    private static final int MAX_IMAGE_SIDE = 1280;

    private MessageInputListener mListener;

    public void addListener(MessageInputListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sizes are given in dp and turned into pixels with the screen density; for example, 16 dp
        // at density 2.0 is 32 px of padding.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), (int) (16 * density));

        TextView album = new TextView(getActivity());
        album.setText("图片");
        album.setGravity(Gravity.CENTER);
        album.setTextColor(Color.parseColor("#414152"));
        album.setBackgroundColor(Color.parseColor("#E6E6E6"));
        album.setLayoutParams(new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_IMAGE);
            }
        });
        root.addView(album);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a Uri are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendImage(data.getData());
        }
    }

    /**
     * Copies the picked picture into the cache folder, so the message keeps a path of its own,
     * and sends it scaled down to MAX_IMAGE_SIDE.
     */
    private void sendImage(Uri uri) {
        if (mListener == null) {
            return;
        }
        // The millisecond time in the name keeps the files from successive picks apart.
        File file = new File(getActivity().getCacheDir(), "cust_img_" + System.currentTimeMillis() + ".jpg");
        byte[] bytes = null;
        try {
            bytes = IoUtils.input(getActivity().getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed read or write ends here, and no message is sent.
        if (bytes == null || !IoUtils.output(file, bytes)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so the full picture is not loaded into
        // memory just to size it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample until the longer side fits. A 4000x3000 picture gives 4000, then
        // 2000, then 1000, so sample 4 and a 1000x750 bitmap. If the bounds cannot be read, the
        // sizes are -1 and the loop does not run; the later decode then returns null, which ends
        // the send.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return;
        }
        // The message carries both the cached file's path and the decoded bitmap.
        CustMessageBean message = CustMessageBean.generatImageMessage(file.getAbsolutePath(), bitmap, mListener.getTopic());
        // The listener shows the message before CustService sends it.
        mListener.onClickSend(message);
        CustService.getInstance(AndroidBaseLibrary.getContext()).sendMessage(message);
    }
}
