package com.calvifen.marmiton.base.model.WS.response;

import com.calvifen.marmiton.base.model.entity.User;

/**
 * The user that a log-in, sign-up or profile call returns.
 */
public class UserResponse {
    private User user;

    public UserResponse(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }
}
