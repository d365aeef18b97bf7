/*
 * Holds one market's fields as strings, exactly as the dashboard reply gives them, through plain
 * getters and setters; Home fills one of these per entry of "result". The two result fields start
 * as "", so a market with no declared result reads as empty rather than null. Every other field
 * stays null until it is set.
 */
package com.rendaza.milangames.Model;

/**
 * One market of the dashboard reply. Results are "" when the market has none.
 */
public class HomeModel {
    /**
     * Ids, times and msg_status are kept as text, with no parsing or checks, so callers must
     * compare or convert them themselves.
     */
    private String game_id, game_name, game_name_hindi, open_time, close_time, msg_status,
            open_result = "", close_result = "", web_chart_url;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_name_hindi() {
        return game_name_hindi;
    }

    public void setGame_name_hindi(String game_name_hindi) {
        this.game_name_hindi = game_name_hindi;
    }

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public String getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(String msg_status) {
        this.msg_status = msg_status;
    }

    public String getOpen_result() {
        return open_result;
    }

    public void setOpen_result(String open_result) {
        this.open_result = open_result;
    }

    public String getClose_result() {
        return close_result;
    }

    public void setClose_result(String close_result) {
        this.close_result = close_result;
    }

    public String getWeb_chart_url() {
        return web_chart_url;
    }

    public void setWeb_chart_url(String web_chart_url) {
        this.web_chart_url = web_chart_url;
    }
}
