// Stand-in for PictureLib (net.soulwolf.image:pictureChoose fork; not served): the answer of PictureProcess.execute.
package net.soulwolf.image.picturelib.listener;

import java.util.List;

public interface OnPicturePickListener {
    void onSuccess(List<String> pictures);

    void onError(Exception e);
}
