/*
 * Renders floating place labels and a radar dial with OpenGL ES 1.x fixed-function calls, driven
 * by the GLSurfaceView callback order. onSurfaceCreated sets global GL state once.
 * onSurfaceChanged sets the projection, paints one label bitmap per entry of the demo's ppList
 * plus one radar bitmap, uploads them as textures, and stores each label's texture id and buffers
 * back on its PublicPlace. onDrawFrame then walks the same list, draws each ready, visible place
 * as a textured quad, and draws the radar quad last, so textures exist only for entries present
 * when the surface last changed.
 */
package com.beldanor.client.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.support.v4.content.ContextCompat;

import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.model.PublicPlace;
import com.beldanor.client.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
public class OpenglTagDataDemoRender implements GLSurfaceView.Renderer {

    // 背景颜色
    private static int BG_COLOR = ContextCompat.getColor(AppContext.getInstance(), R.color.transparent_black);

    /**
     * Supplies ppList, read both when textures are built and on every frame; entries added after
     * onSurfaceChanged have no texture id and are skipped at draw time.
     */
    OpenglTagDataDemo openglTagDataDemo;

    public OpenglTagDataDemoRender(OpenglTagDataDemo openglTagDataDemo) {
        this.openglTagDataDemo = openglTagDataDemo;
    }


    /** GL_FIXED 坐标的单位长度 */
    static int one = 65535;

    /** 长方形的四个顶点 */
    int scaleOne = one / 6;
    /**
     * Label quad in GL_FIXED units, ordered bottom-left, bottom-right, top-left, top-right for a
     * triangle strip; scaleOne is 65535/6 = 10922, so it spans x ±32766 and y ±10922, a 3:1 shape
     * matching the 360x120 label bitmap.
     */
    private int vertices[] = { -3 * scaleOne, -1 * scaleOne, 0, 3 * scaleOne,
            -1 * scaleOne, 0, -3 * scaleOne, 1 * scaleOne, 0, 3 * scaleOne,
            1 * scaleOne, 0, };

    /** 雷达正方形的四个顶点 */
    int scaleOne2 = one / 9;
    /**
     * Radar quad: scaleOne2 is 65535/9 = 7281, giving a square of ±14562 to match the square radar
     * bitmap.
     */
    private int vertices2[] = { -2 * scaleOne2, -2 * scaleOne2, 0,
            2 * scaleOne2, -2 * scaleOne2, 0, -2 * scaleOne2, 2 * scaleOne2, 0,
            2 * scaleOne2, 2 * scaleOne2, 0, };

    /** 纹理坐标 */
    private int texCoords[] = { 0, one, one, one, 0, 0, one, 0 };

    /** 纹理Id */
    private int[] textures;

    /**
     * Width-to-height ratio of the surface, set in onSurfaceChanged and used as the frustum's
     * horizontal half-extent; e.g. 1080x1920 gives 0.5625.
     */
    float ratio = 0;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        //透视修正使用最高质量
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);


        //background color..this is used for when the buffer is cleared.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        //Enable Smooth Shading.
        gl.glShadeModel(GL10.GL_SMOOTH); //GL_SMOOTH

        //Depth buffer setup.
        gl.glClearDepthf(1.0f);

        //Enables depth testing.
        gl.glEnable(GL10.GL_DEPTH_TEST); //GL_DEPTH_TEST

        //The type of depth testing to do.
        gl.glDepthFunc(GL10.GL_LEQUAL); //GL_LEQUAL


        //enable blending（implies that some portion of the source, destination, or both are to be multiplied by some value.）
        gl.glEnable(GL10.GL_BLEND);
        // Source-alpha blending lets the semi-transparent label and radar backgrounds mix with
        // what lies behind them, and the zero-alpha clear colour leaves undrawn pixels
        // transparent.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        //enable texture mapping.
        gl.glEnable(GL10.GL_TEXTURE_2D);

        //我们要启用顶点和纹理坐标
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Both client arrays stay enabled for the surface's lifetime; onDrawFrame only swaps the
        // pointers before each draw.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Projection and all textures are rebuilt whenever the surface size changes; a height of
        // zero would make this float division infinite or NaN.
        ratio = (float) width / height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION); // Select The Projection Matrix
        gl.glLoadIdentity(); // Reset The Projection Matrix
        // Calculate The Aspect Ratio Of The Window
        gl.glFrustumf(-ratio, ratio, -1, 1, 1*1, 100);
        gl.glMatrixMode(GL10.GL_MODELVIEW); // Select The Modelview Matrix
        gl.glLoadIdentity(); // Reset The ModalView Matrix


        // One id per place plus one; with an empty ppList only the radar texture is created.
        textures = new int[openglTagDataDemo.ppList.size() + 1]; //Allocate a new array of texture IDs, the last one is for the radar
        gl.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length - 1; i++) {

            //为每一个点生成独立的重要信息图片bitmap
            PublicPlace pp = openglTagDataDemo.ppList.get(i);
            // The id is kept on the place so onDrawFrame can bind it without indexing into
            // textures.
            pp.setTextureId(textures[i]); //绘制时绑定纹理要用

            // The label bitmap is 360x120: a black background at alpha 180, the icon in the square
            // (10,10)-(110,110), and two text lines starting at x = 120 with baselines at y = 48
            // and y = 96.
            int w = 180 * 2, h = 60 * 2;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(bmp);
            canvasTemp.drawARGB(180, 0, 0, 0);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTypeface(AppContext.getInstance().getDefaultTypeface());
            p.setTextSize(40);
            canvasTemp.drawText(pp.getDisplayName(), w/3.0f, h/2.5f, p);
            canvasTemp.drawText(pp.getDisplayName2(), w/3.0f, h/2.5f*2, p);
            canvasTemp.drawBitmap(pp.getIconBitmap(), null, new Rect(10, 10, h-10, h-10), p);

            // A linear min filter is set because the default minification filter expects mipmaps,
            // which are never generated here.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

            // 把缓冲区放你三维空间坐标的顶点的的数组放到我们的缓冲区,
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
            // Direct, native-order buffers are needed because GL reads vertex arrays from native
            // memory; each place gets its own copy of the same quad.
            byteBuffer.order(ByteOrder.nativeOrder());
            IntBuffer vertexBuffer = byteBuffer.asIntBuffer();
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);

            // 把缓冲区放我们的纹坐标的数组
            byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            IntBuffer texBuffer = byteBuffer.asIntBuffer();
            // Texture coordinates pair the quad's lower corners with t = one and its upper corners
            // with t = 0, the bitmap's top row, so the text appears upright.
            texBuffer.put(texCoords);
            texBuffer.position(0);

            // Storing the buffers makes the place drawable, since onDrawFrame skips any place
            // whose buffers are still null.
            pp.setVertexBuffer(vertexBuffer);
            pp.setTextureBuffer(texBuffer);
        }

        //雷达图片：半透明背景加同心圆
        Bitmap bmp = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        int xx=180, yy=180;

        Paint p2 = new Paint();
        p2.setColor(BG_COLOR);
        p2.setStyle(Paint.Style.FILL);

        // The filled disc is drawn first, then outlines at radii 180, 140, 100 and 60, so the
        // rings sit on top of the fill.
        c.drawCircle(xx,yy,180,p2);
        c.drawCircle(xx,yy,180,p);
        c.drawCircle(xx,yy,180-40,p);
        c.drawCircle(xx,yy,180-80,p);
        c.drawCircle(xx,yy,180-120,p);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textures.length - 1]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        // 把缓冲区放你三维空间坐标的顶点的的数组放到我们的缓冲区,
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices2.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        // Radar buffers are fields because only one radar quad exists, whereas each label's
        // buffers live on its place.
        radarVertexBuffer = byteBuffer.asIntBuffer();
        radarVertexBuffer.put(vertices2);
        radarVertexBuffer.position(0);

        // 把缓冲区放我们的纹坐标的数组
        byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        radarTexBuffer = byteBuffer.asIntBuffer();
        radarTexBuffer.put(texCoords);
        radarTexBuffer.position(0);

    }

    IntBuffer radarVertexBuffer;
    IntBuffer radarTexBuffer;

    @Override
    public void onDrawFrame(GL10 gl) {
        // Depth is cleared along with colour each frame so the LEQUAL test starts fresh.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        for(PublicPlace pp : openglTagDataDemo.ppList)
        {
            if(pp.isNeedDisplay()==false)continue;
            if(pp.getTextureId()==null || pp.getTextureBuffer()==null
                    || pp.getVertexBuffer()==null
                    || pp.getTranslateX()==null || pp.getTranslateY()==null)
            {
                //尚在等待渲染所需资源
                continue;
            }

            // Each place starts from identity, then looks from eye (0,2,1) toward (0,0,-6) with y
            // up, so the place's translation is applied in that tilted view's world space.
            gl.glLoadIdentity();
            GLU.gluLookAt(gl, 0, 2, 1,0,0, -6, 0, 1, 0); //从屏幕外往里面看,这里改写的话，将是大方向的改变

            gl.glBindTexture(GL10.GL_TEXTURE_2D, pp.getTextureId());
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, pp.getVertexBuffer());
            gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, pp.getTextureBuffer());
            gl.glTranslatef(pp.getTranslateX(), pp.getTranslateY(), pp.getTranslateZ()); //z是相对于屏幕的距离（显示在近处/远处）
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); //用两个三角形组成的条带画出长方形
        }

        //渲染雷达效果
        gl.glLoadIdentity();
        // The radar skips gluLookAt, so its translation is in eye space and stays fixed on screen
        // whatever the place view; it always uses the last texture id.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textures.length - 1]);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, radarVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, radarTexBuffer);
        gl.glTranslatef(1, -1.5f, -2); //雷达固定显示在屏幕右下方
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); //用两个三角形组成的条带画出正方形
    }

}
