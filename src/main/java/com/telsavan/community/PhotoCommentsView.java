/*
 * Hosts annotation bubbles over a photo, places each one from its comment's coordinates, and lets
 * a long press followed by a drag move an indicator view, then opens a comment editor at the
 * release point. setCommnetsUrl hands the fetch to VolleyUtils, and the listener's result comes
 * back through addAnnotations, which rebuilds the bubble children that onLayout then positions.
 * onLongClick sets flagLongPress, onTouchEvent reads and clears it, and PhotoListView reads it
 * through isLongPressed so that list scrolling does not steal the drag. Touches with showAnimation
 * on need setAnimaView called first, and opening the editor needs setPhoto and an Integer tag.
 */
package com.telsavan.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle the Annotaions
 */
public class PhotoCommentsView extends FrameLayout implements View.OnClickListener,View.OnLongClickListener{

    /**
     * callback listener.updatePhotoCommentView
     */
    public interface IUpdatePhotoCommentView {
        /**
         * The position is the one the request was made with, so a reused row can ignore results
         * meant for another row.
         */
        void updatePhotoCommentView(int position,List<Annotation> comments);
    }
    
    private String TAG = "TelsaVan/" + PhotoCommentsView.class.getSimpleName();
    /**
     * Set by onLongClick, cleared on ACTION_DOWN and after the editor opens on ACTION_UP; while
     * true, moves drag the indicator.
     */
    public boolean flagLongPress = false;
    /**
     * True while bubbles are visible; each click flips it.
     */
    public boolean flagCurrentShowAnnotation = true;
    public Context context;
    /**
     * When false, onTouchEvent passes every event straight to FrameLayout, so no indicator moves
     * and no editor opens.
     */
    private boolean showAnimation = true;
    /**
     * The very list given to addAnnotations, with bubbles added later appended to it; null until
     * addAnnotations or addAnnotation runs.
     */
    private List<Annotation> datas;
    private PhotoListItem mPhoto;
    
    private View animaView;
    private AnnotationView annotationView = null;
    
    @SuppressLint("ClickableViewAccessibility")
    public PhotoCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Registering both listeners makes the view clickable and long-clickable, so FrameLayout's
        // touch handling raises onClick and onLongClick.
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }
    
    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }
    
    public boolean isLongPressed() {
        return flagLongPress;
    }

    @Override
    public void onClick(View v) {
        // Hiding skips NetworkImageView children so the photo stays visible; the next click makes
        // every child visible again.
        if(flagCurrentShowAnnotation){
            for(int i=0;i<this.getChildCount();i++){
                if(!(this.getChildAt(i) instanceof NetworkImageView)){
                    this.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for(int i=0;i<this.getChildCount();i++){
                this.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        flagCurrentShowAnnotation = !flagCurrentShowAnnotation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each side is Utils.getPhotoSize() unless the parent demands an exact size, so the view
        // is square by default.
        setMeasuredDimension(measureSize(Utils.getPhotoSize(),
              widthMeasureSpec), measureSize(Utils.getPhotoSize(),
              heightMeasureSpec));
    }
    /**
     * Only EXACTLY uses the spec's size; AT_MOST and UNSPECIFIED both return the default even
     * above the limit, e.g. AT_MOST 300 with default 500 gives 500.
     */
    public int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
          case MeasureSpec.AT_MOST:
            result = defaultSize;
            break;
          case MeasureSpec.UNSPECIFIED:
            result = defaultSize;
            break;
          case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof AnnotationView) {
                annotationView = (AnnotationView)view;
                // The bubble's left edge is the comment x minus half the portrait width, e.g. x
                // 200 and wPortrait 40 give 180; abs keeps it non-negative, so x 10 gives 10.
                int xShowPosition = Math.abs(annotationView.getComment().getX()-annotationView.getwPortrait()/2);
                int yShowPosition = Math.abs(annotationView.getComment().getY()-annotationView.gethPortrait()/2);
                AnnotationView.CommentOrientation orientation = annotationView.getAlignOrientation(annotationView.getComment());
                int calWidth = annotationView.calculateWidth(annotationView.getComment().getText());
                int calHeight = annotationView.calculateHeight(annotationView.getComment().getText());
                
                // The orientation picks which corner sits at the point; ALIGNBOTTOM lifts the top
                // by calHeight - hPortrait + heightSpace, e.g. yShow 300, calHeight 80, hPortrait
                // 40, heightSpace 10 give top 250; right and bottom are always the parent's edges.
                if(orientation == AnnotationView.CommentOrientation.ALIGNBOTTOM) {
                    view.layout(xShowPosition, (yShowPosition-calHeight+annotationView.gethPortrait()-annotationView.heightSpace), getWidth(),getHeight());
                } else if(orientation == AnnotationView.CommentOrientation.ALIGNRIGHT) {
                    view.layout(xShowPosition-calWidth+annotationView.getwPortrait(), yShowPosition, getWidth(),getHeight());
                } else if(orientation == AnnotationView.CommentOrientation.ALIGNRIGHTBOTTOM) {
                    view.layout(xShowPosition-calWidth+annotationView.getwPortrait(), (yShowPosition-calHeight+annotationView.gethPortrait()-annotationView.heightSpace), getWidth(),getHeight());
                } else {
                    view.layout(xShowPosition, yShowPosition, getWidth(),getHeight());
                }
            }
        }
    }
    
    
    public void setAnimaView(View animaView) {
        // Null is refused here because onTouchEvent and move use animaView without checking.
        if(animaView == null) {
            throw new AndroidRuntimeException("animaView can not null");
        }
        this.animaView = animaView;
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandle ;
        if(!showAnimation) {
            isHandle =  super.onTouchEvent(event);
        }else {
            switch (event.getAction()) {
            // No break: ACTION_DOWN clears the flag and falls into ACTION_MOVE, where the cleared
            // flag skips move.
            case MotionEvent.ACTION_DOWN:
                flagLongPress = false;
            case MotionEvent.ACTION_MOVE :
                if(flagLongPress) {
                    move((int)event.getX(),(int)event.getY());
                }
                break;
            // After a long press, the flag is cleared and the editor opens at the release point,
            // which is in this view's coordinates; the indicator is hidden on every release either
            // way.
            case MotionEvent.ACTION_UP:
                if(flagLongPress) {
                    flagLongPress = !flagLongPress;
                    startEditComment((int)event.getX(),(int)event.getY());
                }
                animaView.setVisibility(View.GONE);
                break;
            }
            // Every event still reaches FrameLayout so click and long-click detection keep
            // working; other actions such as cancel only go here.
            isHandle =  super.onTouchEvent(event);
        }
        return isHandle;
    }
    
    private void startEditComment(int x,int y) {
        // Only a CommMainActivity host opens the editor; the tag must be the Integer position set
        // by PhotoListItemView.bindView, and the result returns with COMMENT_EDIT_REQUEST.
        if (this.getContext() instanceof CommMainActivity) {
            Intent it = new Intent(this.getContext(),PhotoEditActivity.class);
            it.putExtra("photo_id", (int)mPhoto.getID());
            it.putExtra("commnet_x", x);
            it.putExtra("comment_y", y);
            it.putExtra("photo_comments_view",(int)(this.getTag()));
            ((Activity)(this.getContext())).startActivityForResult(it, CommBaseFragment.COMMENT_EDIT_REQUEST);
        }
    }
    
    /**
     * Converts a point in this view into margins in the indicator's FrameLayout parent: screen
     * position plus touch point minus the activity's content top, centred by half the size, e.g.
     * screen y 400, touch y 50, top 100, height 60 give topMargin 320.
     */
    private void move(int x,int y) {
        int[] loc = new int[2];
        this.getLocationOnScreen(loc);
        // The cast needs the indicator's parent to be a FrameLayout.
        LayoutParams params = (android.widget.FrameLayout.LayoutParams) animaView.getLayoutParams();
        params.width = this.getResources().getDimensionPixelSize(R.dimen.community_circle_wave_view_width);
        params.height = this.getResources().getDimensionPixelSize(R.dimen.community_circle_wave_view_height);
        

        int top = 0;
        if (this.getContext() instanceof CommMainActivity) {
            int[] contentLocation = ((CommMainActivity)(this.getContext())).getContentLocation();
            top = contentLocation[1];
        }
        
        params.topMargin = loc[1]+y-top-params.height/2;
        params.leftMargin = loc[0]+x-params.width/2;
        animaView.setLayoutParams(params);
        // Made visible on the first move of a drag; ACTION_UP hides it again.
        if(animaView.getVisibility() == View.GONE) {
            animaView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Add an annotation
     * @param comment
     */
    @SuppressLint("InflateParams")
    public void addAnnotation(Annotation comment){
        // Inflated without a parent, so WRAP_CONTENT params are supplied in addView. The comment
        // returned by layoutPortrait replaces the argument. Text that overflows only shows a toast
        // and is not added, though it stays in the list kept by addAnnotations. A shown comment
        // not yet in that list joins it, so getAnnotations hands it on.
        AnnotationView annotation = (AnnotationView) LayoutInflater.from(context).inflate(R.layout.community_annotationview, null);
        annotation.setParent(Utils.getPhotoSize(),Utils.getPhotoSize());
        comment = annotation.layoutPortrait(comment, Utils.getPhotoSize(), Utils.getPhotoSize());
        if(annotation.isTextOverflow(comment.getText())){
            Toast.makeText(context, R.string.community_comment_size_error, Toast.LENGTH_LONG).show();
        }else{
            annotation.setComment(comment);
            this.addView(annotation,new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            if (datas == null) {
                datas = new ArrayList<Annotation>();
            }
            if (!datas.contains(comment)) {
                datas.add(comment);
            }
        }
    }

    /**
     * The fetch is left to VolleyUtils, which reports to the listener with pos.
     */
    public void setCommnetsUrl(int pos,String photoCommentsUrl,IUpdatePhotoCommentView listener) {
        VolleyUtils.getInstance().getPhotoComments(pos, photoCommentsUrl, listener);
    }
    
    /**
     * Remove all annotation
     */
    public void removeAllAnnotations(){
        // After a removal, later children shift down one index, so i-- rechecks that index;
        // without it the child after each removed bubble would be skipped. Non-bubble children
        // such as the photo stay.
        if (getChildCount() > 0) {
            for(int i=0;i<getChildCount();i++){
                View v = getChildAt(i);
                if(v instanceof AnnotationView){
                    removeView(v);
                    i--;
                }
            }
        }
    }
    
    /**
     * add Annotations
     * @param data
     */
    public void addAnnotations(List<Annotation> data){
        // The list is kept before rebuilding, so addAnnotation's appends land in the caller's
        // list; null or empty only clears the bubbles.
        this.datas = data;
        if (data!=null && data.size() > 0) {
            // Old bubbles are removed first so a repeated fetch for the same row does not stack
            // duplicates.
            removeAllAnnotations();
            for (Annotation annotation : data) {
                this.addAnnotation(annotation);
            }
        } else {
            this.removeAllAnnotations();
        }
    }
    
    public void setPhoto(PhotoListItem photo) {
        this.mPhoto = photo;
    }
    
    /**
     * Get the Annotaion List
     * @return
     */
    public List<Annotation> getAnnotations(){
        return this.datas;
    }

    /**
     * Long click on the image will trigger edit mode
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the long press as handled, so the framework does not also fire
        // onClick on release and bubble visibility is left as it was.
        this.flagLongPress = true;
        return true;
    }

   
}
