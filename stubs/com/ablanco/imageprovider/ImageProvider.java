// Stand-in for ImageProvider of the ImageProvider library, which no registry serves: a headless
// fragment starts the camera or the gallery and hands the picture, or null, to the callback.
package com.ablanco.imageprovider;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImageProvider {
    private static final int REQUEST_IMAGE = 1;
    private final Activity activity;

    public ImageProvider(Activity activity) {
        this.activity = activity;
    }

    public void getImage(ImageSource source, Function1<? super Bitmap, Unit> callback) {
        Intent intent = source == ImageSource.CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        // A framework fragment gets its result straight from the activity, which need not pass
        // onActivityResult on to super.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.startActivityForResult(intent, REQUEST_IMAGE);
    }

    public static class ResultFragment extends Fragment {
        private Function1<? super Bitmap, Unit> callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Bitmap bitmap = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    bitmap = data.getParcelableExtra("data");
                } else {
                    try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        bitmap = null;
                    }
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            callback.invoke(bitmap);
        }
    }
}
