// Stand-in for PictureLib (net.soulwolf.image:pictureChoose fork; not served): the camera could not be opened.
package net.soulwolf.image.picturelib.exception;

public class CameraOpenException extends Exception {

    public CameraOpenException(String message) {
        super(message);
    }
}
