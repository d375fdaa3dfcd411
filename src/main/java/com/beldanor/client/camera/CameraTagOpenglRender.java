/*
 * Renders an OpenGL ES 1.0 scene around a movable camera: a compass quad lying below the view and
 * one textured quad per PublicPlace, each textured with a bitmap drawn from the place's names and
 * icons. initPPList copies a list under the renderer lock and flags a rebuild. onDrawFrame then
 * runs initData on the GL thread, which makes one texture per place plus a final compass texture
 * and stores each id on its place. The eye methods set the heading, forward-step and height fields
 * that onDrawFrame turns into a gluLookAt camera each frame.
 */
package com.beldanor.client.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.model.PublicPlace;
import com.beldanor.client.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//自定义渲染类
public class CameraTagOpenglRender implements GLSurfaceView.Renderer {

	/**
	 * In GL_FIXED 16.16 format 65536 is 1.0, so one is just under a unit and scaleOne (10922)
	 * about a sixth of a unit.
	 */
	private static int one = 65535;

	private int scaleOne = one / 6;
	/**
	 * Strip order is bottom-left, bottom-right, top-left, top-right: 6 by 2 sixths, the same 3:1
	 * shape as the 360x120 label bitmap.
	 */
	private int[] tagVertex = { 
			scaleOne * -3, scaleOne * -1, 0,
			scaleOne * 3, scaleOne * -1, 0, 
			scaleOne * -3, scaleOne * 1, 0,
			scaleOne * 3,  scaleOne * 1, 0 
	};

	private int scaleOne3 = one / 6;
	/**
	 * A square of 4 by 4 sixths that onDrawFrame scales by 8.
	 */
	private int[] compassVertexSquare = { 
			scaleOne3 * -2, scaleOne3 * -2, 0,
			scaleOne3 * 2, scaleOne3 * -2, 0, 
			scaleOne3 * -2, scaleOne3 * 2, 0,
			scaleOne3 * 2, scaleOne3 * 2, 0,
	};

	/**
	 * Bottom vertices take t=one and top vertices t=0, because texImage2D puts the bitmap's first
	 * row at t=0; this keeps the text upright.
	 */
	private int[] tagTexCoord = { 0, one, one, one, 0, 0, one, 0 };

	private float ratio = 0;
	/**
	 * Heading in degrees; eyeRotation keeps it in [0,360), but eyeRotationAt stores any value.
	 */
	float rota = 0;
	float eyeY = 2;

	private List<PublicPlace> ppList=null;
	
	private boolean needInitData = false;
	private int[] textures;

	private float eyeX = 0;
	private float eyeZ = 0;
	
	/**
	 * While true, every frame shifts eye and target by forwardX/forwardZ; only the rotation
	 * methods clear it.
	 */
	private boolean isForward=false;
	private float forwardX = 0;
	private float forwardZ = 0;

	
	private float targetX =0;
	private float targetZ=0;
	/**
	 * Distance from the eye to the look-at point in the x-z plane.
	 */
	float targetXzR = 6;
	
	Bitmap compass = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.compass);
	
	/**
	 * Textures are built later in onDrawFrame, because GL calls must run on the renderer thread.
	 * It locks the renderer, so a new list is not taken while onDrawFrame builds the textures.
	 */
	public synchronized void initPPList(List<PublicPlace> ppList){
		// The copy keeps later changes to the caller's list out of what is drawn.
		this.ppList = new ArrayList<PublicPlace>();
		this.ppList.addAll(ppList);
		needInitData=true;
	}

	

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		//// 设置清屏背景颜色
		gl.glClearColor(0, 0, 0, 0);
		// 设置阴影平滑模式
		gl.glShadeModel(GL10.GL_SMOOTH);
		// 设置深度缓存清除值
		gl.glClearDepthf(1.0f);
		// 打开深度测试
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// 设置所做深度测试的类型
		gl.glDepthFunc(GL10.GL_LEQUAL);
		// A new GL context has none of the textures and state, so initData runs again.
		synchronized (this) {
			// With no list yet this stays false, so initData never runs with a null ppList.
			needInitData = ppList != null;
		}

	}
	
	

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		ratio = (float) width / height; // 计算比例
		gl.glViewport(0, 0, width, height); // 设置3D视角区域，大小通常与android中设置视角大小一致
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The x range is scaled by ratio so a unit looks the same size on both axes; near plane 1,
		// far plane 100.
		gl.glFrustumf(-ratio, ratio, -1, 1, 1f, 100);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	private void initData(GL10 gl){
		// Each rebuild puts the camera back at the origin with heading 0.
		eyeReset();
		// 1. Set-up the matrix.
		gl.glLoadIdentity();
		
		// 2. 开启纹理设置；
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// 3. 开启点缓冲区设置
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// 4. 开启纹理坐标设置
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);


		gl.glEnable(GL10.GL_BLEND);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// One slot per place plus a last slot for the compass.
		textures = new int[ppList.size()+1];
		
		gl.glGenTextures(textures.length, textures, 0);

		int combineVertexAbsY=0;
		for(int i=0;i<textures.length-1;i++){
			PublicPlace pp = ppList.get(i);
			
			pp.setTextureId(textures[i]);
			
			Bitmap bmp=null;
			if(pp.isCombine()){
				int row = pp.getCombineIconBitmapList().size();
				// Each row takes 120 px. For 2 rows the bitmap is 360x240 and the half-height is
				// 2*10922, giving a 6 by 4 sixths quad in the same 3:2 shape.
				int bmpH = 120*row;
				
				combineVertexAbsY = row*scaleOne;
				pp.setCombineVertexAbsY(combineVertexAbsY);
				
				bmp = Bitmap.createBitmap(360, bmpH, Bitmap.Config.ARGB_8888);
				Canvas canvasTemp = new Canvas(bmp);
				// Alpha 180 gives a translucent black backing, which the blending set above shows.
				canvasTemp.drawARGB(180, 0, 0, 0);
				Paint p = new Paint();
				p.setColor(Color.WHITE);
				p.setTypeface(AppContext.getInstance().getDefaultTypeface());
				p.setTextSize(40);

				for(int j=0;j<row;j++){
					// The name list holds two lines per row, at 2j and 2j+1. Row 0 puts its
					// baselines at 48 and 96, row 1 at 144 and 192.
					canvasTemp.drawText(pp.getCombineDisplaNameList().get(j*2), 120, 48*(2*j+1), p);
					canvasTemp.drawText(pp.getCombineDisplaNameList().get(j*2+1), 120, 48*(2*j+2), p);
					canvasTemp.drawBitmap(pp.getCombineIconBitmapList().get(j), null, new Rect(10, 110*j+10, 110, 110*j+110), p);
				}
				
				
			}else{
				bmp = Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888);
				Canvas canvasTemp = new Canvas(bmp);
				
				canvasTemp.drawARGB(180, 0, 0, 0);
				
				Paint p = new Paint();
				p.setColor(Color.WHITE);
				p.setTypeface(AppContext.getInstance().getDefaultTypeface());
				p.setTextSize(40);
				canvasTemp.drawText(pp.getDisplayName(), 120, 48, p);
				canvasTemp.drawText(pp.getDisplayName2(), 120, 96, p);
				canvasTemp.drawBitmap(pp.getIconBitmap(), null, new Rect(10, 10, 110, 110), p);
				
			}
			

			gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[i]);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);// 线性滤波
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

			// 加载纹理
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			
		}
		
		// Side in pixels of the square compass bitmap.
		int compassR = 600; 
		
		
		Bitmap bmp = Bitmap.createBitmap(compassR, compassR, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(bmp);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTypeface(AppContext.getInstance().getDefaultTypeface());
		p.setTextSize(40);
		canvasTemp.drawBitmap(compass, null, new Rect(0, 0, compassR, compassR), p);

		gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[textures.length-1]);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);// 线性滤波
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		//加载纹理
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		
		
		
	}
	
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			if(needInitData){
				initData(gl);
				needInitData=false;
			}
		}
		
		// Until a list is given the frame is not even cleared.
		if(ppList!=null){
			if(!isForward){
				// Rota 0 puts the target 6 units toward -z; rota 90 puts it 6 units toward +x.
				targetX = eyeX+(float)Math.sin(Math.toRadians(rota))*targetXzR;
				targetZ = eyeZ-(float)Math.cos(Math.toRadians(rota))*targetXzR;
			}else{
				// The eye and the target move by the same step, so the view direction is kept.
				targetX=targetX+forwardX;
				targetZ=targetZ+forwardZ;
				eyeX = eyeX+forwardX;
				eyeZ = eyeZ+forwardZ;
			}
			// 5.清除屏幕
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// With depth writes off, the quads do not hide each other by depth. They overlap in
			// draw order, so later places are painted over earlier ones.
			gl.glDepthMask(false);
			// 6. Reset the matrix.
			gl.glLoadIdentity();
			// 绘制指南针.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textures.length-1]);
			
			// Direct buffers in native order are needed for the GL pointer calls and are rebuilt
			// every frame.
			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(compassVertexSquare.length * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());
			IntBuffer vertexBuffer = vertexByteBuffer.asIntBuffer(); // 坐标点缓冲流；
			vertexBuffer.put(compassVertexSquare);
			vertexBuffer.position(0);
			
			ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(tagTexCoord.length * 4);
			texByteBuffer.order(ByteOrder.nativeOrder());
			IntBuffer texBuffer = texByteBuffer.asIntBuffer(); // 纹理缓冲流
			texBuffer.put(tagTexCoord);
			texBuffer.position(0);
				
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
			
			// The target sits at y=0 below the eye height eyeY, so the view tilts down.
			GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, targetX, 0, targetZ, 0, 1,0);
			
			gl.glTranslatef(0, 0, 0);
			// The -90 degree turn about x lays the quad flat. After it, local -z maps to world -y,
			// so the 8x-scaled compass sits one unit below y=0.
			gl.glRotatef(-90, 10, 0, 0);
			
			gl.glScalef(8, 8, 1);
			gl.glTranslatef(0,0, -1);// (>0远离;<0 靠近)
			
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			for(PublicPlace pp : ppList){
				// Places that have no texture or no position yet are skipped.
				if(pp.getTextureId()!=null&&pp.getTranslateX()!=null&&pp.getTranslateY()!=null&&pp.getTranslateZ()!=null){
					// 6. Reset the matrix.
					gl.glLoadIdentity();
					gl.glBindTexture(GL10.GL_TEXTURE_2D, pp.getTextureId());
					if(pp.isCombine()){
						// The quad height for a combined place comes from the half-height stored
						// by initData.
						int[] tagVertexCombine = {
								scaleOne * -3, -pp.getCombineVertexAbsY(), 0,
								scaleOne * 3, -pp.getCombineVertexAbsY(), 0, 
								scaleOne * -3, pp.getCombineVertexAbsY(), 0,
								scaleOne * 3,  pp.getCombineVertexAbsY(), 0 
						};
						vertexByteBuffer = ByteBuffer.allocateDirect(tagVertexCombine.length * 4);
						vertexByteBuffer.order(ByteOrder.nativeOrder());
						vertexBuffer = vertexByteBuffer.asIntBuffer();
						vertexBuffer.put(tagVertexCombine);
						vertexBuffer.position(0);
					}else{
						ByteBuffer tagVertexByteBuffer = ByteBuffer.allocateDirect(tagVertex.length * 4);
						tagVertexByteBuffer.order(ByteOrder.nativeOrder());
						vertexBuffer = tagVertexByteBuffer.asIntBuffer();
						vertexBuffer.put(tagVertex);
						vertexBuffer.position(0);
					}
					
					texByteBuffer = ByteBuffer.allocateDirect(tagTexCoord.length * 4);
					texByteBuffer.order(ByteOrder.nativeOrder());
					texBuffer = texByteBuffer.asIntBuffer();
					texBuffer.put(tagTexCoord);
					texBuffer.position(0);
					
					gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
					gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
					
					GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, targetX, 0, targetZ, 0, 1,0);
					
					gl.glTranslatef(pp.getTranslateX(),pp.getTranslateY(), pp.getTranslateZ());
					
					// Turns the quad about the vertical axis by the place's angle.
					gl.glRotatef(-(float) pp.getAngle(), 0, 1, 0);
					
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

				}
				
			}
			
			
			// Depth writes are turned back on for the next frame's clear.
			gl.glDepthMask(true);

		}
	}
	

	
	public void eyeRotation(float rotationY) {
		isForward=false;
		rota +=rotationY;
		// Wrapping snaps to the edge rather than carrying over: 359+2 gives 0, not 1, and -1 gives
		// 359.9.
		if(rota>=360){
			rota=0;
		}
		if(rota<0){
			rota=359.9f;
		}
	}
	
	
	public void eyeRotationAt(float angle) {
		isForward=false;
		rota =angle;
		
	}


	public void eyeForward(float xzR){
		isForward=true;

		// This is a step per frame, not a single move. At rota 0 with xzR 0.5 the eye moves 0.5
		// toward -z each frame.
		forwardX = (float)Math.sin(Math.toRadians(rota))*(xzR);
		forwardZ = -(float)Math.cos(Math.toRadians(rota))*(xzR);

	}
	
	/**
	 * isForward is left as it is, so forward motion goes on after a reset.
	 */
	public void eyeReset(){
		eyeX=0;
		eyeZ=0;
		rota=0;
		eyeY=2;
	}
	
	public void updateEyeY(float increaseY){
		// No bound is applied, so the eye can drop below the compass.
		eyeY += increaseY;
	}

	public float getEyeX() {
		return eyeX;
	}


	public float getEyeZ() {
		return eyeZ;
	}

	/**
	 * Unlike eyeReset, this keeps the heading and height.
	 */
	public void eyeXZReset() {
		eyeX = 0;
		eyeZ = 0;
	}

	
}
