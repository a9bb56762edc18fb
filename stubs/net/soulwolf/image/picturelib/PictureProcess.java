// Stand-in for PictureLib (net.soulwolf.image:pictureChoose fork; not served): picks pictures from the system
// gallery or camera with startActivityForResult (from the activity or fragment it was made for) and hands the
// picked files' paths to the listener from onProcessResult. Gallery content is copied into the app's cache; the
// camera's picture is the one it returns in the result. Clipping cuts a single picture to its centre square.
package net.soulwolf.image.picturelib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureProcess {
    private static final int REQUEST_GALLERY = 1201;
    private static final int REQUEST_CAMERA = 1202;

    private final Activity mActivity;
    private final Fragment mFragment;
    private PictureFrom mPictureFrom = PictureFrom.GALLERY;
    private boolean mClip;
    private int mMaxPictureCount = 1;
    // screen orientation asked for the picker; the system picker used here keeps its own
    private int mOrientation;
    private OnPicturePickListener mListener;

    public PictureProcess(Context context) {
        mActivity = (Activity) context;
        mFragment = null;
    }

    public PictureProcess(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public void setPictureFrom(PictureFrom pictureFrom) {
        mPictureFrom = pictureFrom;
    }

    public void setClip(boolean clip) {
        mClip = clip;
    }

    public void setMaxPictureCount(int maxPictureCount) {
        mMaxPictureCount = maxPictureCount;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void execute(OnPicturePickListener listener) {
        mListener = listener;
        if (mPictureFrom == PictureFrom.CAMERA) {
            try {
                startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } catch (RuntimeException e) {
                listener.onError(new CameraOpenException(e.toString()));
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxPictureCount > 1);
            try {
                startForResult(intent, REQUEST_GALLERY);
            } catch (RuntimeException e) {
                listener.onError(e);
            }
        }
    }

    public void onProcessResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            mListener.onError(new Exception("picking cancelled"));
            return;
        }
        List<String> pictures = new ArrayList<>();
        try {
            if (requestCode == REQUEST_CAMERA) {
                Bitmap photo = data.getParcelableExtra("data");
                if (photo == null) {
                    mListener.onError(new CameraOpenException("the camera gave no picture"));
                    return;
                }
                pictures.add(save(mClip ? centreSquare(photo) : photo));
            } else if (data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount() && i < mMaxPictureCount; i++) {
                    pictures.add(toFile(clip.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                pictures.add(toFile(data.getData()));
            }
            if (requestCode == REQUEST_GALLERY && mClip && pictures.size() == 1) {
                Bitmap picture = BitmapFactory.decodeFile(pictures.get(0));
                if (picture == null) {
                    mListener.onError(new Exception("not a picture: " + pictures.get(0)));
                    return;
                }
                pictures.set(0, save(centreSquare(picture)));
            }
        } catch (IOException e) {
            mListener.onError(e);
            return;
        }
        if (pictures.isEmpty()) {
            mListener.onError(new Exception("no picture picked"));
            return;
        }
        mListener.onSuccess(pictures);
    }

    private Activity activity() {
        return mFragment != null ? mFragment.getActivity() : mActivity;
    }

    private void startForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    private Bitmap centreSquare(Bitmap picture) {
        int size = Math.min(picture.getWidth(), picture.getHeight());
        return Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, size, size);
    }

    private String save(Bitmap picture) throws IOException {
        File file = newFile(".jpg");
        OutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private String toFile(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = activity().getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = newFile("." + (extension == null ? "jpg" : extension));
        InputStream in = resolver.openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
        return file.getPath();
    }

    private File newFile(String suffix) throws IOException {
        File dir = activity().getExternalCacheDir();
        if (dir == null) {
            dir = activity().getCacheDir();
        }
        return File.createTempFile("picture", suffix, dir);
    }
}
