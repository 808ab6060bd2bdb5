/*
 * Draws a 270-degree gauge inside an offscreen layer. The gauge has a dark ring, a gradient arc
 * starting at 135 degrees whose sweep grows with value, an indicator dot at the arc's end, the
 * whole value in gradient text at the centre, and labelled tick dots outside the ring. DST_OUT
 * fills of rectfcover repeatedly erase everything below the level of the ring's open ends, so that
 * gap stays empty. setValue and setMaxValue change state and invalidate. The two gradients and
 * both rectangles are built on the first onDraw and reused, so they keep the geometry of the first
 * view size.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obbetia.connect.SleepQuiet.R;

public class AntiSnoreTestView extends View {

	private Paint paint = new Paint();
	private PorterDuffXfermode porterDuffXfermode;
	/** * 圆环的粗细 */
	private int sockt = dp2px(6);
	private int radius;
	private int width;
	private int height;
	private Rect rec = new Rect();
	/** * 圆环渐变 */
	private LinearGradient linearGradientcircle;
	private Bitmap bitmap;
	private RectF rectf;
	private float value = 0;
	/**
	 * Degrees of arc per unit of value, always 270 divided by MaxValue; with 36 it is 7.5.
	 */
	private float dentsy;
	/**
	 * Area below the gauge's open ends; it is erased after each drawing step that could reach into
	 * it.
	 */
	private RectF rectfcover;
	/** * 最大值 */
	private int MaxValue = 36;
	/** * 数字的大小 */
	private int textSize = dp2px(48);
	/** * 数字的渐变 */
	private LinearGradient linearGradienttext;
	private TextPaint textPaint;
	private int pointTextWidth;
	private int pointTextHight;
	/** * 间隔大小 */
	private int textPadding = dp2px(12);
	private float pointradius = dp2px(2);
	/**
	 * Number of 45-degree tick steps in the 270-degree span; it divides MaxValue for the tick
	 * labels.
	 */
	private int grade = 6;
	/**
	 * 圆环大小
	 */
	private float circlesize = 0.30f;
	/** *
	 * 分割线尺寸
	 */
	private float circlesmallsize = 0.85f;
	private float pointtextsizes = dp2px(13);

	public AntiSnoreTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Sweep angles and tick positions depend on this ratio, so it must be set before the first
		// draw.
		dentsy = 270f / MaxValue;
		porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		textPaint = new TextPaint();
		textPaint.setTextSize(pointtextsizes);
		textPaint.setColor(getResources().getColor(R.color.witer6));
		textPaint.setTextAlign(Paint.Align.CENTER);
		Rect rect = new Rect();
		// Height of a single digit at the tick text size, later used to centre tick labels
		// vertically on their dots.
		textPaint.getTextBounds("1", 0, 1, rect);
		pointTextWidth = rect.width();
		pointTextHight = rect.height();
	}

	/**
	 * 设置值
	 */
	public void setValue(float value) {
		this.value = value;
		invalidate();
	}

	/**
	 * * 设置最大值
	 */
	public void setMaxValue(int MaxValue) {
		this.MaxValue = MaxValue;
		dentsy = 270f / MaxValue;
		invalidate();
	}

	/** * 设置字体大小 */
	public void setTextSize(int textSize) {
		// Takes effect only on the next draw, and the cached text gradient keeps the bounds it got
		// on the first draw.
		this.textSize = textSize;
	}

	/** * 设置背景图 */
	public void setBackgroundReCircer(int resid) {
		bitmap = BitmapFactory.decodeResource(getResources(), resid);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 宽度
		width = getWidth();
		// 高度
		height = getHeight();
		// 半径
		radius = (int) ((height > width ? width : height) * circlesize);
		if (linearGradientcircle == null) {
			linearGradientcircle = new LinearGradient(
					0,
					(float) (height / 2 - radius - sockt),
					0,
					(float) (height / 2 - radius
							* Math.cos(0.75f * Math.PI)),
					Color.argb(0xff, 0x50, 0xe3, 0xc1),
					Color.argb(0xff, 0x50, 0xe3, 0x8b), Shader.TileMode.REPEAT);
		}

		if (rectfcover == null) {
			// cos(135 deg) is about -0.707, so the top edge sits 0.707 radius below the centre,
			// level with the arc's ends at 45 and 135 degrees.
			rectfcover = new RectF(
					0,
					(float) (height / 2 - radius
							* Math.cos(0.75f * Math.PI)),
					width, height);

		}

		// 放入图层
		canvas.saveLayerAlpha(0, 0, width, height, 0xff,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		paint.setColor(Color.parseColor("#000000"));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(sockt);
		// Dark background ring; the gradient arc is drawn over it afterwards.
		canvas.drawCircle(width / 2, height / 2, radius, paint);
		paint.setXfermode(porterDuffXfermode);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectfcover, paint);
		paint.setXfermode(null);
		// 绘制圆圈
		if (rectf == null) {
			rectf = new RectF((width - radius * 2) / 2.0f,
					(height - radius * 2) / 2.0f,
					(width - radius * 2) / 2.0f + radius * 2,
					(height - radius * 2) / 2.0f + radius * 2);
		}
		paint.setShader(linearGradientcircle);
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(sockt);
		// Sweep is dentsy * value degrees clockwise from 135. With MaxValue 36 and value 12 that
		// is 90 degrees, ending at 225 (upper left). useCenter draws radii to the centre, which
		// the inner erase below removes.
		canvas.drawArc(rectf, 135, dentsy * value, true, paint);
		paint.setShader(null);
		paint.setXfermode(porterDuffXfermode);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectfcover, paint);
		paint.setXfermode(null);

		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(porterDuffXfermode);
		// Erases everything inside the ring's inner edge, including the radius lines left by
		// drawArc.
		canvas.drawCircle(width / 2, height / 2, radius - sockt / 2, paint);
		paint.setXfermode(null);

		paint.setColor(Color.parseColor("#000000"));
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(1);
		/** * 画圆 */
		canvas.drawCircle(width / 2, height / 2, radius * circlesmallsize, paint);

		double exitengt = radius *  Math.cos(0.25f * Math.PI);
		// Half-length of the chord of the 0.85-radius inner circle at depth r*cos(45 deg):
		// sqrt(0.7225 - 0.5) * r, about 0.47 r, which places the line on the erase boundary.
		double l = Math.sqrt((Math.pow( (radius * circlesmallsize),2) -Math.pow(exitengt, 2)));
		int lh = (int) (height / 2 + exitengt);
		/** * 画线 */
		canvas.drawLine((int) (width / 2 - l), lh, (int) (width / 2 + l), lh, paint);
		paint.setXfermode(porterDuffXfermode);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectfcover, paint);
		paint.setXfermode(null);
		// 画点 Math.cos(弧度) * radius --弧度 = 角度*Math.PI/180;

		double cacle = (270f / MaxValue *  value) + 135;
		double redu = (cacle * Math.PI / 180);
		double cx = (width / 2 + radius * Math.cos(redu) * 0.9);
		double cy = (height / 2 + radius * Math.sin(redu) * 0.9);
		paint.setColor(Color.parseColor("#6bb849"));
		canvas.drawCircle((float) cx, (float) cy, pointradius, paint);
		// Shown as a truncated integer, so 12.9 displays 12.
		String text = ((int) value) + "";
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), rec);
		paint.setTextAlign(Paint.Align.CENTER);
		int by = rec.height();
		if (linearGradienttext == null) {
			linearGradienttext = new LinearGradient(0, ((height - by) / 2),
					0, ((height + by) / 2), Color.argb(0xff, 0x50, 0xe3,
							0xc1), Color.argb(0xff, 0x50, 0xe3, 0x8b),
					Shader.TileMode.CLAMP);
		}
		paint.setShader(linearGradienttext);
		canvas.drawText(text, width / 2, height / 2, paint);
		paint.setShader(null);
		/** * 画字 */
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(dp2px(18));
		// Range end labels sit at the chord's height at the far left and right edges, drawn at
		// 18dp before the tick size is restored.
		canvas.drawText(" 0 ", 0, lh, textPaint);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(MaxValue + "", width, lh, textPaint);
		textPaint.setTextSize(pointtextsizes);

		// Tick dots sit outside the ring by the padding plus one dot diameter.
		float alwaysRdius = radius + textPadding + pointradius * 2;
		// 水平点
		textPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawCircle(width / 2 - alwaysRdius, height / 2, pointradius,
				textPaint);
		// Tick labels use integer division: MaxValue 36 and grade 6 give 6, 12, 18, 24, 30 at 180,
		// 225, 270, 315 and 360 degrees, which matches the arc's 45 degrees per step.
		canvas.drawText((MaxValue / grade) * 1 + "", width / 2 - alwaysRdius
				- textPadding, height / 2 + pointTextHight / 2, textPaint);
		// 左侧上点
		textPaint.setTextAlign(Paint.Align.RIGHT);
		double cx22 = (width / 2 + alwaysRdius
				* Math.cos(225 * Math.PI / 180));
		double cy22 = (height / 2 + alwaysRdius
				* Math.sin(225 * Math.PI / 180));
		canvas.drawCircle((float) cx22, (float) cy22, pointradius, textPaint);
		canvas.drawText((MaxValue / grade) * 2 + "",
				(float) (cx22 - textPadding), (float) (cy22 + pointTextHight / 2),
				textPaint);

		// 正上方
		textPaint.setTextAlign(Paint.Align.CENTER);
		double cxup = (double) (width / 2);
		double cyup = (height / 2 + alwaysRdius
				* Math.sin(270 * Math.PI / 180));
		canvas.drawCircle((float) cxup, (float) cyup, pointradius, textPaint);
		canvas.drawText((MaxValue / grade) * 3 + "", (float) (cxup),
				(float) (cyup - textPadding), textPaint);

		// 右侧上点
		textPaint.setTextAlign(Paint.Align.LEFT);
		double cxp315 = (width / 2 + alwaysRdius
				* Math.cos(315 * Math.PI / 180));
		double cyp315 = (height / 2 + alwaysRdius
				* Math.sin(315 * Math.PI / 180));
		canvas.drawCircle((float) cxp315, (float) cyp315, pointradius, textPaint);
		canvas.drawText((MaxValue / grade) * 4 + "",
				(float) (cxp315 + textPadding), (float) (cyp315 + pointTextHight / 2),
				textPaint);

		// 最右侧侧点
		double cxp360 = (width / 2 + alwaysRdius
				* Math.cos(360 * Math.PI / 180));
		double cyp360 = (height / 2 + alwaysRdius
				* Math.sin(360 * Math.PI / 180));
		canvas.drawCircle((float) cxp360, (float) cyp360, pointradius, textPaint);
		canvas.drawText((MaxValue / grade) * 5 + "",
				(float) (cxp360 + textPadding), (float) (cyp360 + pointTextHight / 2),
				textPaint);

		super.onDraw(canvas);
	}

	// dp转换pix
	public int dp2px(int dp) {
		// Adds 0.5 before truncating to round. Field initialisers call this, which works because
		// they run after the View super constructor has supplied resources.
		return (int) (getResources().getDisplayMetrics().density * dp + 0.5);
	}
}
