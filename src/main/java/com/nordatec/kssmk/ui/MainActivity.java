/*
 * Home screen with four buttons and an image carousel. Each button stores its own view id in the
 * static num and then starts one screen: balance, transaction records, top-up or spending. The
 * carousel loads four drawables, sizes itself from the first one and starts cycling. Back must be
 * pressed twice within two seconds to exit; exiting sends a broadcast and closes every activity
 * registered with ActivityisClose. onDestroy recycles the carousel bitmaps.
 */
package com.nordatec.kssmk.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.scrollimage.ScrollImage;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
{
	public static Button btn1,btn2,btn3,btn4;
	/**
	 * Overwritten with the id of the button clicked last, just before its screen starts; being
	 * static, it outlives this instance.
	 */
	public static int num=0;// 存放来获取当前点击哪个按钮
	private BroadcastReceiver mReceiver;
	 Intent intent = new Intent("com.nordatec.yht.service.ListenNetStateService");
	private List<Bitmap> mapList;
	private ScrollImage scrollImage_main;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityisClose.getInstance().addActivity(this); // 加入Activity管理，便于统一关闭
		
		// 余额查询按钮响应
		btn1 = (Button) findViewById(R.id.yecx);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				num = btn1.getId();
				Intent intent = new Intent(MainActivity.this,
						ReadyeActivity.class);
				startActivity(intent);
			}
		});
		// 交易记录按钮响应
		btn2 = (Button) findViewById(R.id.jlcx);
		btn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				num = btn2.getId();
				Intent intent = new Intent(MainActivity.this,
						JyjlActivity.class);
				startActivity(intent);

			}
		});
		btn3 = (Button) findViewById(R.id.yecz);
		btn3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				num = btn3.getId();
				Intent intent = new Intent(MainActivity.this,
						CzMoneyActivity.class);
				startActivity(intent);
			}
		});
		btn4 = (Button) findViewById(R.id.jyxf);
		btn4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				num = btn4.getId();
				Intent intent = new Intent(MainActivity.this,
						SpendActivity.class);
				startActivity(intent);
			}
		});
		
		scrollImage_main=(ScrollImage) this.findViewById(R.id.scrollImage_main);
		Inittplb();
	}
	
	//轮播图
	private void Inittplb(){
		
		mapList = new ArrayList<Bitmap>();
		Bitmap bitmapObject1 = ImageUtil.readBitMap(this, R.drawable.a1);
		Bitmap bitmapObject2 = ImageUtil.readBitMap(this, R.drawable.a2);
		Bitmap bitmapObject3 = ImageUtil.readBitMap(this, R.drawable.a3);
		Bitmap bitmapObject4 = ImageUtil.readBitMap(this, R.drawable.a4);
		mapList.add(bitmapObject1);
		mapList.add(bitmapObject2);
		mapList.add(bitmapObject3);
		mapList.add(bitmapObject4);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Keeps the first image's aspect ratio at full screen width. For example, width 1080 and a
		// 640x320 image give 1080*320/640 = 540. The 1.0 makes the arithmetic floating-point, so
		// the division does not truncate first. The list must be non-empty.
		scrollImage_main.setHeight((int) (1.0 * screenWidth
				* mapList.get(0).getHeight() / mapList.get(0).getWidth()));
		scrollImage_main.setBitmapList(mapList);
		scrollImage_main.start(3000);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// mapList is filled in onCreate, so it is set here; the isRecycled check keeps a bitmap
		// from being recycled twice.
		for (Bitmap bitmapObject : mapList) {
			if (!bitmapObject.isRecycled()) {
				bitmapObject.recycle();
			}
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	private long exitTime = 0;// 退出程序

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// exitTime starts at 0, so the first press always shows the toast. A second press 1500
			// ms later exits; one 2500 ms later shows the toast again and resets the timer.
			if (System.currentTimeMillis() - exitTime > 2000)
			{
				Toast.makeText(MainActivity.this, "再按一次返回键退出应用！",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else
			{
				Intent intent = new Intent();
				intent.setAction("net.loonggg.exitapp");
				sendBroadcast(intent);
				// Closes every activity registered with the manager, then this one.
				ActivityisClose.getInstance().exit();
				finish();

			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.i("onKeyDown", "KEYCODE_HOME");
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			// Brings up the launcher as a new task, so the app stays in the background rather than
			// finishing.
			mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mHomeIntent);
		}
		else{
			// Other keys are not consumed, so default handling goes on; BACK and HOME fall through
			// to return true.
			return false;
		}
		return true;
	}
}
