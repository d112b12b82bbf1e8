/*
 * Adds nothing to VideoImpl but the VrVideo interface, so code can tell a 360 degree video apart
 * by its type.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.VrVideo;

/**
 * A 360 degree video ("type":"vr-video").
 */
public class VrVideoImpl extends VideoImpl implements VrVideo {
    private static final long serialVersionUID = 1L;
}
