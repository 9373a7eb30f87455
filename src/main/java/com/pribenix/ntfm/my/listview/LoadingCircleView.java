/*
 * Draws a rotating ring arc whose length grows and shrinks, changing the stroke colour each time
 * the arc shrinks to nothing. The base class's background thread calls Logic every 3 ms, then the
 * next repaint calls DrowSomething with the current angles. startAngle, sweepAngle and paint are
 * written on that thread and read while drawing on the UI thread.
 */
package com.pribenix.ntfm.my.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class LoadingCircleView extends MyDrawView {
	private Paint paint = new Paint();// 画笔
	private int startAngle;//绘制圆的开始的角度
	private int sweepAngle;//绘制圆的开始角度后，后续旋转角度
	/**
	 * Default is a single colour, so every cycle uses the same one until setColors is called.
	 */
	private int [] colors = {0xffffffff};
	private int colorIndex;
	private RectF rectF;
	private boolean isAdd = true;//扫过的角度是否在增加
	private boolean isPause = false;//是否暂停
	private int pauseTime = 40;//暂停时间
	
	public LoadingCircleView(Context context) {
		super(context,3);
		paint.setAntiAlias(true); // 消除锯齿
		paint.setStyle(Paint.Style.STROKE); // 绘制空心圆
		paint.setColor(colors[0]);
	}
	
	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs,3);

		paint.setAntiAlias(true); // 消除锯齿
		paint.setStyle(Paint.Style.STROKE); // 绘制空心圆
		paint.setColor(colors[0]);
	}
	
	/**
	 * 设置进度条的各个分段颜色
	 * @param colors
	 */
	public void setColors(int [] colors){
		// colors must have at least one entry, because colors[0] is read at once and Logic indexes
		// it modulo its length.
		this.colors = colors;
		paint.setColor(colors[0]);
		colorIndex = 0;
		invalidate();
	}
	
	@Override
	public void DrowSomething(Canvas canvas) {
		
		// Example: a 200-pixel-wide view gets a 20-pixel stroke and an arc rectangle inset by 20
		// on each side, from 20 to 180.
		paint.setStrokeWidth(getWidth() / 10); // 设置画笔宽度，圆环厚度
		// 全屏居中
		 rectF = new RectF(getWidth()/10, getHeight()/10,getWidth() - getWidth()/10,
		 getHeight() - getHeight()/10);
		// 参数：左上角x轴坐标，左上角y轴坐标，右下角x轴坐标，右下角y轴坐标
		canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
	}

	@Override
	public void Logic() {
		startAngle++;
		if(isPause){
			pauseTime--;
			if(pauseTime < 0){
				pauseTime = 40;
				isPause = false;
			}
		}else{
			if(isAdd){
				sweepAngle++;
				// The sweep grows by 1 per tick up to 281 and then shrinks. While it shrinks,
				// startAngle advances 2 per tick, so the arc's tail catches up with its head.
				if(sweepAngle > 280){
					isAdd = false;
				}
			}else{
				sweepAngle--;
				startAngle++;
				if(sweepAngle < 1){
					isAdd = true;
					// The modulo wraps the index, so the colours repeat in order.
					colorIndex++;
					paint.setColor(colors[colorIndex%colors.length]);
				}
			}
			
		}
		
	}
	
}
