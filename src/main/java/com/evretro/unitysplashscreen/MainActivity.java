/*
 * Works as a launcher. onCreate builds a bottom-anchored, non-cancelable dialog that holds a
 * clickable image, starts a send task, then opens GameActivity. send fetches a JSON document,
 * stores its url field and starts LoadImage. LoadImage downloads a bitmap, shows the dialog and
 * dismisses it ten seconds later. A static reference to the instance lets closeSplashScreen, when
 * called from elsewhere, dismiss the dialog and finish this activity.
 */
package com.evretro.unitysplashscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends  Activity {

	ImageView img;
	/**
	 * This is the target opened when the image is tapped. It is set from the JSON url field in
	 * send.onPostExecute, and the dialog is only shown after that.
	 */
	String url;
	AlertDialog dial;


	/**
	 * Assigned near the end of onCreate and never cleared here, so closeSplashScreen acts on the
	 * most recently created instance.
	 */
	private static MainActivity instance;

	/**
	 * Does nothing if no instance has been created yet.
	 */
	public static void closeSplashScreen(){
		if (MainActivity.instance != null){
			MainActivity.instance.silentFinish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setAdjustViewBounds(true);

		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		img.setLayoutParams(lp);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent myIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
				startActivity(myIntent);

			}
		});

		// Its onPostExecute is posted to the main thread, so it runs only after onCreate returns,
		// by which time dial has been assigned.
		new send (this).execute("");

		final RelativeLayout container = new RelativeLayout(this);
		container.addView(img);

		container.setBackgroundColor(Color.WHITE);

		dial = new AlertDialog.Builder(this).create();
		// Clearing the dim flag leaves the screen behind the banner undimmed.
		dial.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dial.setView(container);
		// Because the dialog is non-cancelable, Back cannot close it. Only the timer or
		// silentFinish dismisses it.
		dial.setCancelable(false);

		WindowManager.LayoutParams wmlp = dial.getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
		dial.getWindow().setAttributes(wmlp);

		super.onCreate(savedInstanceState);

		MainActivity.instance = this;
		Intent myIntent = new Intent(MainActivity.this,
				GameActivity.class);
		// REORDER_TO_FRONT brings an existing GameActivity forward instead of stacking another
		// one. Passing zeros to overridePendingTransition switches without animation.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		MainActivity.this.startActivity(myIntent);
		overridePendingTransition(0, 0);
	}
	public  void silentFinish (){

		// The banner is dismissed first so it does not remain attached to the finishing activity.
		dial.dismiss();
		finish();
		overridePendingTransition(0, 0);
	}

	class LoadImage extends AsyncTask<String, String, Bitmap> {

		Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... args) {

			try {
				// Any failure is caught and leaves bitmap null, and onPostExecute then shows no
				// banner.
				bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		// Dismisses the banner dialog after ten seconds
		void hide (){
			// Ticks every second, but onTick is empty, so only onFinish has an effect.
			new CountDownTimer(10000, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {

					dial.dismiss();
				}
			}.start();
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			// Checking isFinishing keeps the dialog from being shown on an activity that
			// silentFinish has already closed.
			if(image != null && !isFinishing()){
				img.setImageBitmap(image);
				dial.show();
                hide();
			}
		}

	}

	class send extends AsyncTask<String, Void, Void> {

		public InputStream is = null;
		public String result = null;

		Context mContext;

		public send(Context context){
			mContext = context;
		}
		String  res = "";

		protected Void doInBackground(String... params) {

			String url_select = "http://ads.example/ads/index.html";

			try{
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGET = new HttpGet(url_select);
				HttpResponse response = httpClient.execute(httpGET);
				HttpEntity entity = response.getEntity();

				is = new BufferedHttpEntity(entity).getContent();
				Log.e("log_tag", "connection success");
				res = params[0];
			}
			catch(Exception e){
				Log.e("log_tag", "Error in http connection"+e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			//parse JSON data
			try{
				// On the main thread, reads the whole response body into result, then parses it as
				// a single JSON object.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				result = sb.toString();

				try {
					JSONObject json = new JSONObject(result);

					try {

						url = json.getString("url");
						// The image address is fixed, and only the click target comes from the
						// JSON. If the url key is missing, getString throws before this line, so
						// no image is loaded.
						new LoadImage ().execute("http://ads.example/ads/logo.png");

					 }
					catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					Log.i("Exception", e.toString());
				}

				System.out.println(result);
				Log.w("RESULT", result);
			}
			catch(Exception e){
				Log.i("log_tag", " "+e.toString());
			}
		}
	}

}
