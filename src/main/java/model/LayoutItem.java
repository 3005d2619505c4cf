package model;

import app.media.SlideItem;
import template.LayoutTemplate;

/** A cover of the splicing panel: its preview picture (assetUri), its template and the shop item it came from. */
public class LayoutItem {
    public String assetUri;
    public LayoutTemplate template;
    public SlideItem media;
}
