/*
 * Fetches an image from a URL on a background thread and decodes it to a bitmap. It writes the
 * bitmap as a JPEG named after imageName, into the public DCIM folder when external storage is
 * mounted, or else into the app's files directory. It then shows the outcome message as a toast.
 * The arguments passed to execute are ignored; the URL and name come from the constructor.
 * InitSaveFile must run before savePicture, because it sets the saveFile field that savePicture
 * writes to.
 */
package uu.planet.uurobot.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NetConnectionSaveImg extends AsyncTask<String, Integer, NetConnectionSaveImg.ResultCode> {

    String imagePath = "", imageName = "";
    Context mContext;
    File saveFile;

    public NetConnectionSaveImg(Context context, String imagePath, String imageName) {
        this.mContext = context;
        this.imagePath = imagePath;
        this.imageName = imageName;
    }

    @Override
    protected ResultCode doInBackground(String... params) {
        // A new ResultCode starts as RETURN_ERROR with an empty message, so failure paths below
        // only need to set the message.
        ResultCode mResultCode = new ResultCode();
        Bitmap mBitmap = getHttpBitmap(imagePath);
        if (null != mBitmap) {
            mResultCode = InitSaveFile(mResultCode);
            mResultCode = savePicture(mBitmap, mResultCode);
        } else {
            mResultCode.setState(ResultCode.RETURN_ERROR);
            mResultCode.setMessage("保存失败");
        }
        return mResultCode;
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
        super.onPostExecute(result);
    }

    /**
     * Returns null when the URL is malformed, the stream fails, or BitmapFactory cannot decode the
     * data; doInBackground treats null as a failed save.
     */
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap mBitmap = null;
        try {
            myFileUrl = new URL(url);
            InputStream is = myFileUrl.openStream();
            mBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * If getting or creating the DCIM folder throws before storDir is assigned, storDir stays null
     * and the files directory is used. The failure message set here is overwritten if savePicture
     * later succeeds. For example, imageName "cat" yields the file "cat.jpg".
     */
    private ResultCode InitSaveFile(ResultCode result) {
        File storDir = null;
        String mStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(mStorageState)) {
            try {
                storDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (!storDir.exists()) {
                    storDir.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setMessage("保存失败");
            }
        }
        if (null == storDir) {
            storDir = mContext.getFilesDir();
        }
        saveFile = new File(storDir, imageName + ".jpg");
        return result;
    }

    public ResultCode savePicture(Bitmap bitmap, ResultCode mResultCode) {
        FileOutputStream bos = null;
        // The JPEG is written to "<saveFile>.tmp" and renamed only after a full write, so a failed
        // write leaves no file under the final name from this call.
        File mCacheTmpFile = new File(saveFile + ".tmp");
        try {
            bos = new FileOutputStream(mCacheTmpFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // renameTo reports failure by returning false, not by throwing, so the state stays
            // RETURN_ERROR and only the message is set.
            if (mCacheTmpFile.renameTo(saveFile)) {
                mResultCode.setState(ResultCode.RETURN_OK);
                mResultCode.setMessage("保存成功");
            } else {
                mResultCode.setMessage("保存失败");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mResultCode.setMessage("保存失败");
        } catch (IOException e) {
            e.printStackTrace();
            mResultCode.setMessage("保存失败");
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mResultCode;
    }

    /**
     * A state and message pair returned from the background work; the message is what
     * onPostExecute shows as a toast.
     */
    public static class ResultCode {
        public final static int RETURN_ERROR = 0, RETURN_OK = 1;
        int state = RETURN_ERROR;
        String message = "";

        public ResultCode() {
        }

        public ResultCode(int state, String message) {
            this.state = state;
            this.message = message;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
