/*
 * Inserts test rows through JDBC and answers their generated ids, suffixing codes and names with
 * one tag per instance. Two instances made at different nanoTime values therefore write distinct
 * codes.
 */
package com.ellerix.park.rpc;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Date;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;

/** Rows of parks, users and VIP memberships that the VIP tests make for themselves. */
public class VipTestData {

    private final JdbcTemplate jdbc;
    /**
     * System.nanoTime written in base 36, shorter than its decimal form; shared by every row this
     * instance makes.
     */
    final String tag = Long.toString(System.nanoTime(), 36);

    VipTestData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    long insert(String sql, Object... args) {
        return insert(jdbc, sql, args);
    }

    /** Inserts the row and answers its generated id. */
    public static long insert(JdbcTemplate jdbc, String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        // Spring's getKey expects a single generated key column; if the insert yields none it
        // answers null and longValue throws.
        return keys.getKey().longValue();
    }

    long park(String code) {
        return insert("INSERT INTO park (park_code, park_name) VALUES (?, ?)", code + tag, "车场" + code + tag);
    }

    /**
     * Creates a role, a user holding it, and one saas_user_park row per given park id. With no
     * park ids the user is linked to no park. It answers the user id narrowed to int.
     */
    int user(String name, String role, long... parkIds) {
        long roleId = insert("INSERT INTO saas_role (role_name) VALUES (?)", role);
        int userId = (int) insert("INSERT INTO saas_user (username, role_id) VALUES (?, ?)", name + tag, roleId);
        for (long parkId : parkIds) {
            insert("INSERT INTO saas_user_park (user_id, park_id) VALUES (?, ?)", userId, parkId);
        }
        return userId;
    }

    /**
     * vip_id is fixed at 1, and the phone number and apply time are filled in, so only the given
     * arguments vary between memberships.
     */
    long parkVip(long parkId, int status, boolean firstOpen, int dayNum, Date expiration, int maxUserNum) {
        return insert("INSERT INTO ice_park_vip (park_id, vip_id, status, first_open, day_num, expiration_time, max_user_num, phone_num, apply_time) "
                + "VALUES (?, 1, ?, ?, ?, ?, ?, '1021', NOW())", parkId, status, firstOpen, dayNum, expiration, maxUserNum);
    }
}
