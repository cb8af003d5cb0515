// Stand-in for the game sign-in and leaderboard service (a sign-in service is not rebuilt): it never signs in.
package com.newtime.hp.templetreasure.signin;

public class SignIn {
	public void signIn() {
	}

	public boolean isSignedIn() {
		return false;
	}

	public void submitScore(int score) {
	}
}
