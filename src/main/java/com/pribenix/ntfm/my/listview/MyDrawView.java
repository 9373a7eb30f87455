/*
 * Base view that animates through a background thread: each tick calls Logic, then postInvalidate,
 * then sleeps time milliseconds (default 10). The repaint then calls the subclass's DrowSomething.
 * The first onDraw only starts the thread and draws nothing. Detaching from the window interrupts
 * the thread and clears it, so the next onDraw starts a new one.
 */
package com.pribenix.ntfm.my.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class MyDrawView extends View{
	private MyThread myThread;
	private int time = 10;

	public MyDrawView(Context context) {
		super(context);
	}
	public MyDrawView(Context context,int time) {
		super(context);
		this.time = time;
	}

	public MyDrawView(Context context, AttributeSet attrs, int time) {
		super(context, attrs);
		this.time = time;
	}
	
	public MyDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// On the first frame nothing is drawn; drawing starts from the first repaint posted by the
		// thread.
		if(myThread == null){
			// 首次绘制时启动逻辑处理线程
			myThread = new MyThread();
			myThread.start();
		}else{
			//绘制
			DrowSomething(canvas);
		}
	}
	
	// 离开窗口时停止逻辑线程，再次绘制时重新启动
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (myThread != null) {
			myThread.interrupt();
			myThread = null;
		}
	}

	public abstract void DrowSomething(Canvas canvas);//绘画
	
	public abstract void Logic();//逻辑运算
	
	class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			// An interrupt during sleep raises InterruptedException, which clears the flag, so the
			// catch has to return to end the loop.
			while(!isInterrupted()){
				//逻辑处理
				Logic();
				//刷新
				postInvalidate();
				//休息
				try {
					sleep(time);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
