package com.briretix.student.lib.view;

/**
 * The zoom and pan calls shared by {@link ZoomEngine} and {@link ZoomLayout}.
 */
public interface ZoomApi {

    // min/max zoom types: zoom is relative to the base (transformed) zoom, real zoom is the matrix scale
    int TYPE_ZOOM = 0;
    int TYPE_REAL_ZOOM = 1;

    // how the content is first fitted into the container
    int TRANSFORMATION_CENTER_INSIDE = 0;
    int TRANSFORMATION_CENTER_CROP = 1;
    int TRANSFORMATION_NONE = 2;

    void setOverScrollHorizontal(boolean overScroll);

    void setOverScrollVertical(boolean overScroll);

    void setHorizontalPanEnabled(boolean enabled);

    void setVerticalPanEnabled(boolean enabled);

    void setOverPinchable(boolean overPinchable);

    void setZoomEnabled(boolean zoomEnabled);

    void setTransformation(int type, int gravity);

    void moveTo(float zoom, float x, float y, boolean animate);

    void panTo(float x, float y, boolean animate);

    void panBy(float dx, float dy, boolean animate);

    void zoomTo(float zoom, boolean animate);

    void zoomBy(float zoomFactor, boolean animate);

    void zoomIn();

    void zoomOut();

    void realZoomTo(float realZoom, boolean animate);

    void setMaxZoom(float maxZoom, int type);

    void setMinZoom(float minZoom, int type);

    float getZoom();

    float getRealZoom();

    float getPanX();

    float getPanY();
}
