/*
 * Type for the folders MediaLoader fills with VideoInfo items; it adds nothing to PhotoFolder.
 */
package cn.zenrevik.boom.ui.make.model;

public class VideoFolder extends PhotoFolder {
}
