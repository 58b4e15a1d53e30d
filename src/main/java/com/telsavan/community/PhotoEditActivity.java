/*
 * Collects the text of a new photo comment, refuses text too long for an annotation bubble, and
 * posts it to the server with Volley. The photo id, coordinates and row tag arrive as extras set
 * by PhotoCommentsView.startEditComment. On success it returns RESULT_OK with the text added to
 * the launching intent; on a server error it shows a toast and closes without a result.
 */
package com.telsavan.community;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.util.GetUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Text Editor
 */
public class PhotoEditActivity extends Activity {

    /**
     * COMMENT_TEXT is the extra added to the result; the other keys must match the strings
     * PhotoCommentsView writes.
     */
    public static final String COMMENT_TEXT = "comment_text";
    public static final String PHOTO_ID = "photo_id";
    public static final String COMMENT_X = "commnet_x";
    public static final String COMMENT_Y = "comment_y";
    public static final String PHOTOCOMMENTS_TAG = "photo_comments_view";
    
    private EditText commentEdit;

    private Button btSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_photo_comments_edit_layout);
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        btSend = (Button) findViewById(R.id.bt_send);
        btSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot post twice. Only refused
                // text enables it again; every other path ends in finish().
                btSend.setEnabled(false);
                PhotoComment comment = new PhotoComment();
                // A missing photo extra gives -1 and missing coordinates give 0.
                comment.photoID = getIntent().getIntExtra(PHOTO_ID, -1);
                comment.userID = ApplicationController.getInstance().getDataManger().getUserId();
                comment.content = commentEdit.getText().toString();
                comment.corrdinateX = getIntent().getIntExtra(COMMENT_X, 0);
                comment.corrdinateY = getIntent().getIntExtra(COMMENT_Y, 0);
                // The date is made by Utils from the current time with a year, month and day
                // pattern.
                comment.createTime =Utils.formatTimeStampStringExtend("yyyy年MM月dd日",System.currentTimeMillis());
                // Empty text closes the screen with no request and no result.
                if (TextUtils.isEmpty(comment.content)) {
                    finish();
                } else if (isTextOverflow(comment.content)) {
                    // Refused before it is stored: the bubble on the photo could not show it.
                    Toast.makeText(PhotoEditActivity.this, R.string.community_comment_size_error, Toast.LENGTH_LONG).show();
                    btSend.setEnabled(true);
                } else {
                    sendComment(comment);
                }
            }
        });
    }
    
    /**
     * Inflates a throwaway bubble with the photo's size, so the same overflow test addAnnotation
     * runs on display is applied before storing.
     */
    private boolean isTextOverflow(String text) {
        AnnotationView bubble = (AnnotationView) getLayoutInflater().inflate(R.layout.community_annotationview, null);
        bubble.setParent(Utils.getPhotoSize(), Utils.getPhotoSize());
        return bubble.isTextOverflow(text);
    }

    /**
     * Holds one outgoing comment; coordinates are floats here but are cut to int when sent.
     */
    class PhotoComment {
        int photoID;
        int userID;
        String content;
        float corrdinateX;
        float corrdinateY;
        String createTime;
    }

    /**
     * The response body is not read: any success response counts. The text is put back onto the
     * launching intent, so the caller gets its own extras plus COMMENT_TEXT.
     */
    protected void sendComment(final PhotoComment comment) {
        StringRequest request = new StringRequest(Request.Method.POST, GetUrl.AddCommentURL(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        getIntent().putExtra(COMMENT_TEXT,  comment.content);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// The result stays at its default cancelled state, so the caller adds no
                    	// bubble.
                    	Log.d("devtrace", "PhotoEditActivity,error=" + error);
                        Toast.makeText(PhotoEditActivity.this, "服务器异常，请稍后发表", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("photoID", String.valueOf(comment.photoID));
                map.put("userID", String.valueOf(comment.userID));
                map.put("content", comment.content);
                // Coordinates are pixels in the comments view from the long-press release, passed
                // through Utils.androidToServer after truncation.
                map.put("corrdinateX", String.valueOf(Utils.androidToServer((int)comment.corrdinateX)));
                map.put("corrdinateY", String.valueOf(Utils.androidToServer((int)comment.corrdinateY)));
                map.put("createTime", comment.createTime);
                return map;
            }
        };
        ApplicationController.getInstance().getRequestQueue().add(request);
    }

    /**
     * An activity only gets touches that no view consumed, so any such touch closes the editor
     * unsent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
    
}
