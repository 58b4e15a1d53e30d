/*
 * Shows one Annotation as a round-trip of portrait image plus text bubble inside a parent area,
 * flipping the bubble so it stays within the parent's right and bottom edges. The portrait size
 * comes from the inflated portrait child's layout params, and setParent supplies the parent bounds
 * and the bubble's width threshold, so both must be set before layout. On each layout pass the
 * text size, measured text width, bubble width and height are recomputed from the portrait height.
 * A CommentOrientation is then chosen from whether x,y plus that size would cross the parent
 * edges, and each child is placed for it. The public calculate and layoutPortrait methods let
 * callers size bubbles and clamp positions with the same rules.
 */
package com.telsavan.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.R;

public class AnnotationView extends FrameLayout {
	private Annotation comment;
	/**
	 * Bounds that pick the orientation; the width also sets textviewThreshold.
	 */
	private int parentWidth,parentHeight;
	
	/**
	 * Set from the child found in onLayout, separate from imgPortrait, which is found in initView.
	 */
	private NetworkImageView portraitImg;
	
	/**
	 * Names the corner the bubble is anchored to; the ALIGNRIGHT and ALIGNBOTTOM values mean the
	 * bubble would cross that parent edge.
	 */
	public static enum CommentOrientation {
		ALIGNLEFTTOP, ALIGNRIGHT, ALIGNBOTTOM, ALIGNRIGHTBOTTOM
	};
	enum PortraitOverflow{
		OVERFLOWLEFT,OVERFLOWTOP,OVERFLOWBOTTOM,OVERFLOWRIGHT
	};
    
	private TextView textView;
	/**
	 * Added to the text size and used as a small vertical gap in the height and padding math.
	 */
	public int heightSpace = 2;
	private int paddingSpace = 5;
	private NetworkImageView imgPortrait;
	

	private int wPortrait;
	private int hPortrait;
	/**
	 * Widest the bubble may grow before its text wraps: parentWidth / textviewThresholdRate, so
	 * 720 gives 240.
	 */
	private int textviewThreshold;
	private float textviewThresholdRate =3;
	/**
	 * Written as a side effect of calculateHeight and read by layoutTextView for the top padding,
	 * so it is only current right after calculateHeight runs.
	 */
	private int displayRows = 0;
	/**
	 * Shared measuring paint; calculateTextLength resets its text size on every call.
	 */
	private Paint paint = new Paint();
	

	public void setComment(Annotation comment) {
		this.comment = comment;
	}

	public Annotation getComment() {
		return comment;
	}

	
	public AnnotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParent(int w,int h){
		this.parentWidth = w;
		// The int cast truncates, so a width of 1000 gives 333.
		this.textviewThreshold = (int) (this.parentWidth /textviewThresholdRate);
		this.parentHeight = h;
	}
	
	public void setPortraitSize(int w,int h){
		this.wPortrait = w;
		this.hPortrait = h;
	}
	
	
	public int getwPortrait() {
		return wPortrait;
	}

	public int gethPortrait() {
		return hPortrait;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// comment must be set before the view is attached; an empty or null URL falls back to the
		// built-in icon.
		String url = comment.getUrl();
	    if (!TextUtils.isEmpty(url)) {
	    	imgPortrait.setImageUrl(comment.getUrl(), Utils.getNetWorkImageLoader(),true);
		} else {
			imgPortrait.setImageResource(R.drawable.icon);
		}
	}


	private void initView() {
		// Runs after inflation, so the child exists; its layout params must hold exact pixel
		// sizes, since MATCH_PARENT or WRAP_CONTENT would be stored as -1 or -2.
		imgPortrait = (NetworkImageView) findViewById(R.id.annotation_portrait);
		LayoutParams params = (LayoutParams) imgPortrait.getLayoutParams();
		setPortraitSize(params.width, params.height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		
		// Children are placed by type, and any other child type is not laid out here.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if(view instanceof NetworkImageView){
				layoutPortrait(view);
			}else if(view instanceof TextView){
				layoutTextView(view);
			}
		}
	}
	
	/**
	 * Uses the calculateTextSize formula and tests against three lines of calculateTextLimit, less
	 * half a text size; with a 60-pixel portrait, heightSpace 2 and threshold 240, size is 22,
	 * limit 200, so overflow means more than 589 pixels.
	 */
	public boolean isTextOverflow(String content){
		int textSize = gethPortrait() / 3 +heightSpace;
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		float textLength = paint.measureText(content);
		return textLength > (calculateTextLimit()*3 - textSize/2); 
	}
	
	public CommentOrientation getAlignOrientation(Annotation annotation){
		int textSize = calculateTextSize();
		float textLength = calculateTextLength(textSize,annotation.getText());
		int calWidth = calculateWidth(textLength);
		int calHeight = calculateHeight(textLength,textSize);
		return getAlignOrientation(annotation.getX(), annotation.getY(), calWidth, calHeight);
	}
	
	/**
	 * Strict comparisons make equality count as fitting: x+calWidth exactly equal to parentWidth
	 * with y overflowing matches no branch and falls to ALIGNLEFTTOP.
	 */
	private CommentOrientation getAlignOrientation(int x,int y,int calWidth,int calHeight){
		return x+calWidth > parentWidth && y+calHeight < parentHeight ? CommentOrientation.ALIGNRIGHT :
			y+calHeight > parentHeight && x+calWidth <parentWidth ? CommentOrientation.ALIGNBOTTOM :
				x+calWidth > parentWidth && y+calHeight >parentHeight ? CommentOrientation.ALIGNRIGHTBOTTOM : CommentOrientation.ALIGNLEFTTOP;
		
	}
	
	/**
	 * Moves the annotation's centre so a portrait centred there fits inside width by height,
	 * changing and returning the same object; each fix recurses to recheck, bottom, top, left,
	 * then right. It needs the portrait to fit, or opposite fixes keep undoing each other.
	 */
	public Annotation layoutPortrait(Annotation annotation,int width,int height){
		int xPosition = annotation.getX();
		int yPosition = annotation.getY();
		// With a 60-pixel portrait and height 500, y 490 becomes 470.
		if(gethPortrait()/2 + yPosition > height){
			annotation.setY(height - gethPortrait()/2 );
			layoutPortrait(annotation,width,height);
		}else if(yPosition - gethPortrait()/2 < 0){
			annotation.setY(gethPortrait()/2);
			layoutPortrait(annotation,width,height);
		}else if(xPosition - getwPortrait() / 2 < 0){
			// Kept 10 pixels from the edge like the right-hand branch: a 60-pixel portrait gives 40.
			annotation.setX(getwPortrait()/2+10);
			layoutPortrait(annotation,width,height);
		}else if(getwPortrait()/2 +xPosition > width){
			// Width 720 with a 60-pixel portrait gives x 680.
			annotation.setX(width-getwPortrait()/2 -10);
			layoutPortrait(annotation,width,height);
		}
		return annotation;
	}
	
	/**
	 * Puts the portrait in the bubble corner matching the orientation, computed with the same size
	 * math as layoutTextView so both children agree.
	 */
	private void layoutPortrait(View view) {
		portraitImg = (NetworkImageView) view;
		if(comment.getUrl().endsWith("null")){
			portraitImg.setImageResource(R.drawable.trainer_all_icon);//无头像时显示通用的icon
		}
		int textSize = calculateTextSize();
		float textLength = calculateTextLength(textSize,comment.getText());
		
		int calWidth = calculateWidth(textLength);
		int calHeight = calculateHeight(textLength,textSize);
		CommentOrientation orientation = getAlignOrientation(comment.getX(), comment.getY(), calWidth, calHeight);
		if(orientation == CommentOrientation.ALIGNBOTTOM){
			// For bottom anchoring the portrait's bottom edge sits at heightSpace+calHeight.
			portraitImg.layout(0, heightSpace+calHeight - gethPortrait(), getwPortrait(),  heightSpace+calHeight);
		}else if(orientation == CommentOrientation.ALIGNRIGHT){
			portraitImg.layout(calWidth - getwPortrait(), 0, calWidth, gethPortrait());
		}else if(orientation == CommentOrientation.ALIGNRIGHTBOTTOM){
			portraitImg.layout(calWidth - getwPortrait(), heightSpace+calHeight - gethPortrait(), calWidth, heightSpace+calHeight);
		}else{
			portraitImg.layout(0, 0, getwPortrait(), gethPortrait());
		}
	}
	
	
	/**
	 * Sets the pixel text size and text first, then measures the TextView's own text so layout
	 * matches what is drawn.
	 */
	private void layoutTextView(View view) {
		textView = (TextView) view;
		int textSize = calculateTextSize();
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setText(getComment().getText());
		
		float textLength = calculateTextLength(textSize,textView.getText().toString());
		int calWidth = calculateWidth(textLength);
		int calHeight = calculateHeight(textLength,textSize);
		
		// Centres the displayed rows vertically, then lifts them by four heightSpace; one row with
		// a 60-pixel portrait gives (58 - 22) / 2 - 8 = 10.
		int toppadding = (calHeight - displayRows*textSize) / 2 - heightSpace*4;;
		CommentOrientation orientation = getAlignOrientation(comment.getX(), comment.getY(), calWidth, calHeight);
	
		// Left-anchored bubbles start at half the portrait width and right-anchored ones end half
		// a portrait short, so the portrait overlaps half the bubble.
		if(orientation == CommentOrientation.ALIGNBOTTOM){
			textView.layout(getwPortrait()/2, 0, calWidth, calHeight);
			textView.setPadding(getwPortrait()/2+paddingSpace, toppadding, paddingSpace, 0);
		}else if(orientation == CommentOrientation.ALIGNRIGHT){
			textView.layout(0, heightSpace, calWidth - getwPortrait()/2, calHeight);	
			textView.setPadding(paddingSpace*2, toppadding, getwPortrait()/2, 0);
		}else if(orientation == CommentOrientation.ALIGNRIGHTBOTTOM){
			textView.layout(0, 0, calWidth - getwPortrait()/2, calHeight);
			textView.setPadding(paddingSpace*2, toppadding, getwPortrait()/2, 0);
		}else{
			textView.layout(getwPortrait()/2, heightSpace, calWidth, calHeight);
			textView.setPadding(getwPortrait()/2+paddingSpace, toppadding, paddingSpace, 0);
		}
	}
	
	
	public int calculateWidth(String content){
		return calculateWidth(calculateTextLength(calculateTextSize(),content));
	}
	/**
	 * With threshold 240 and a 60-pixel portrait, text 100 gives 140, under the cap, so width 170;
	 * text 300 gives 370, so width is capped at 270.
	 */
	private int calculateWidth(float textLength){
		int thresholdLength = (int) textLength+getwPortrait()/2+paddingSpace*2;
		return thresholdLength > textviewThreshold  ? 
				textviewThreshold + getwPortrait()/2 :
					(int) textLength + getwPortrait()+paddingSpace*2;
	}

	/**
	 * A third of the portrait height plus heightSpace: 60 gives 22.
	 */
	private int calculateTextSize(){
		return gethPortrait() / 3 +heightSpace;
	}
	
	private float calculateTextLength(int textSize,String content){
		paint.setTextSize(textSize);
		return paint.measureText(content);
	}
	
	public int calculateHeight(String content){
		int textSize = calculateTextSize();
		return calculateHeight(calculateTextLength(textSize,content),textSize);
	}
	/**
	 * One row takes the portrait height less heightSpace; past the threshold, text between one and
	 * two limits gets two rows, between two and three gets three, and anything else, including
	 * exact multiples, gets 0 rows and height 0. With limit 200, text 350 gives 78 and 450 gives
	 * 100.
	 */
	private int calculateHeight(float textLength,int textSize){
		int height = 0;
		int thresholdLength = (int) textLength+getwPortrait()/2+paddingSpace*2;
		int lengthLimit = calculateTextLimit();
		
		if(thresholdLength > textviewThreshold){
			if(textLength > lengthLimit && textLength < lengthLimit*2){
				displayRows = 2;
				height = gethPortrait()-heightSpace*2 + textSize;
			} else if(textLength > lengthLimit*2 && textLength < lengthLimit*3 ){
				displayRows = 3;
				height = gethPortrait()-heightSpace*2 + textSize*2;
			}else{
				displayRows = 0;
				height = 0;
			}
		} else{
			displayRows = 1;
			height = gethPortrait()-heightSpace;
		}
		return height;
	}
	
	/**
	 * Width left for one line of text: 240 - 30 - 10 = 200 for a 60-pixel portrait.
	 */
	private int calculateTextLimit(){
		return textviewThreshold - getwPortrait()/2 - paddingSpace*2;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children only exist after inflation, so the portrait size can be read here and not in
		// the constructor.
		initView();
	}
}
