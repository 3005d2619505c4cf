package poster;

import java.util.ArrayList;
import java.util.List;

/**
 * One poster template: its id, size, preview file (folder and name under the poster assets), the
 * texts drawn over it and the image slots (one shape per picture).
 */
public class PosterLayout {
    public int id;
    public int width;
    public int height;
    public String folder;
    public String fileName;
    public final List<PosterText> texts = new ArrayList<>();
    /** The image slots, one per picture, in order. */
    public final List<Object> shapes = new ArrayList<>();
}
