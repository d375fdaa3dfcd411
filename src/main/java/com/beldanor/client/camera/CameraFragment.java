/*
 * Shows the back camera's preview on a SurfaceView and runs CameraTagBiz over the fragment's
 * preview layout. onCreateView registers the fragment for the surface callbacks and builds
 * CameraTagBiz. The camera is opened, turned and started once the surface exists, and it is
 * stopped and released when the surface goes. changePPType must come after onCreateView: it sets
 * CameraTagBiz's filter fields and then starts initPoiList. onDestroyView stops CameraTagBiz's
 * loop, removes its listener and stops locating.
 */
package com.beldanor.client.camera;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.client.R;

/**
 * The AR view of CameraActivity: the camera picture with CameraTagBiz's GL labels of the nearby
 * places laid over it. CameraTagBiz loads the default places ("all") at the first location fix;
 * changePPType reloads them for another filter.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * Built in onCreateView, so changePPType and onDestroyView need the view to exist first.
     */
    private CameraTagBiz cameraTagBiz;
    /**
     * Null before the surface is created and after it is destroyed.
     */
    private Camera camera;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ((SurfaceView) view.findViewById(R.id.cameraSurface)).getHolder().addCallback(this);
        // The fragment's own preview layout is handed over, so CameraTagBiz draws into the same
        // view that holds the camera surface.
        cameraTagBiz = new CameraTagBiz(getActivity(), (FrameLayout) view.findViewById(R.id.cameraPreview));
        return view;
    }

    /**
     * Reloads the labels for the given place types (comma-separated, "" for none) and, when
     * hasBuilding is set, the buildings around. initPoiList waits with sleeps for the first
     * location fix, which arrives on the main thread, so it runs on a thread of its own.
     */
    public void changePPType(String ppType, boolean hasBuilding) {
        // Both fields are written before Thread.start, so the new thread's initPoiList is certain
        // to see these values.
        cameraTagBiz.ppType = ppType;
        cameraTagBiz.hasBuilding = hasBuilding;
        new Thread(new Runnable() {
            @Override
            public void run() {
                cameraTagBiz.initPoiList();
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only sets the flag that CameraTagBiz reads; locating is stopped last, after its listener
        // is removed.
        cameraTagBiz.keepRunning = false;
        cameraTagBiz.destoryListener();
        IHMapUtils.getInstance().stopLocate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // A 90-degree turn makes the sensor's landscape picture upright on a portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Failures such as a camera that is already in use are only logged, so the preview
            // stays blank.
            LogUtils.printStack(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The guard covers a camera that never opened.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that a later destroy does not release the camera a second time.
            camera = null;
        }
    }
}
