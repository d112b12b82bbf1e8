/*
 * Jackson fills the league list and ignores unknown fields. The list starts empty, so it is empty
 * rather than null when the JSON has no "leagues".
 */
package com.alravik.android.content.news.nativescores.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The leagues that have scores: {"leagues":["nfl","nba",..]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Leagues implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> leagues = new ArrayList<>();

    public List<String> getLeagues() {
        return leagues;
    }
}
