/*
 * Gson fills the fields straight from Twitch's reward JSON by their declared names, and the field
 * initializers give rewards built locally, or answers missing a field, their starting values.
 * TwitchApi reads the getters to build the create and update bodies and appends the id to its
 * update and delete URLs. getStatusText and getStatusColorCode derive a label and a colour from
 * the same two flags, paused checked before enabled, so the two always agree.
 */
package app.integrations.twitch;

import app.frames.Messages;

/**
 * One channel points custom reward. The field names are those of Twitch's JSON so Gson maps the
 * answers directly; the limits arrive as the nested *_setting objects.
 */
public class TwitchCustomRewardModel {
	/**
	 * No setter: it is filled only by Gson from Twitch's answers.
	 */
	private String id;
	private String title;
	private String prompt;
	/**
	 * A new reward starts at cost 1 and enabled.
	 */
	private int cost = 1;
	private String background_color;
	private boolean is_enabled = true;
	private boolean is_user_input_required;
	private boolean is_paused;
	private boolean should_redemptions_skip_request_queue;
	/**
	 * Has a setter but no getter; toRequestBody does not send it.
	 */
	private String cooldown_expires_at;
	/**
	 * Initialized so a new reward has all three limits present and off; toRequestBody reads each
	 * of them.
	 */
	private MaxPerStreamSetting max_per_stream_setting = new MaxPerStreamSetting();
	private MaxPerUserPerStreamSetting max_per_user_per_stream_setting = new MaxPerUserPerStreamSetting();
	private GlobalCooldownSetting global_cooldown_setting = new GlobalCooldownSetting();

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getBackground_color() {
		return background_color;
	}

	public void setBackground_color(String background_color) {
		this.background_color = background_color;
	}

	public boolean getIs_enabled() {
		return is_enabled;
	}

	public void setIs_enabled(boolean is_enabled) {
		this.is_enabled = is_enabled;
	}

	public boolean getIs_user_input_required() {
		return is_user_input_required;
	}

	public void setIs_user_input_required(boolean is_user_input_required) {
		this.is_user_input_required = is_user_input_required;
	}

	public boolean getIs_paused() {
		return is_paused;
	}

	public void setIs_paused(boolean is_paused) {
		this.is_paused = is_paused;
	}

	public boolean getShould_redemptions_skip_request_queue() {
		return should_redemptions_skip_request_queue;
	}

	public void setShould_redemptions_skip_request_queue(boolean should_redemptions_skip_request_queue) {
		this.should_redemptions_skip_request_queue = should_redemptions_skip_request_queue;
	}

	public void setCooldown_expires_at(String cooldown_expires_at) {
		this.cooldown_expires_at = cooldown_expires_at;
	}

	public MaxPerStreamSetting getMax_per_stream_setting() {
		return max_per_stream_setting;
	}

	public void setMax_per_stream_setting(MaxPerStreamSetting max_per_stream_setting) {
		this.max_per_stream_setting = max_per_stream_setting;
	}

	public MaxPerUserPerStreamSetting getMax_per_user_per_stream_setting() {
		return max_per_user_per_stream_setting;
	}

	public void setMax_per_user_per_stream_setting(MaxPerUserPerStreamSetting max_per_user_per_stream_setting) {
		this.max_per_user_per_stream_setting = max_per_user_per_stream_setting;
	}

	public GlobalCooldownSetting getGlobal_cooldown_setting() {
		return global_cooldown_setting;
	}

	public void setGlobal_cooldown_setting(GlobalCooldownSetting global_cooldown_setting) {
		this.global_cooldown_setting = global_cooldown_setting;
	}

	/**
	 * Paused wins over enabled/disabled.
	 */
	public String getStatusText() {
		// Example: is_paused true with is_enabled true gives the paused text; both false gives the
		// disabled text.
		if (is_paused) {
			return Messages.getString("Twitch.reward_status_paused");
		}
		if (is_enabled) {
			return Messages.getString("Twitch.reward_status_enabled");
		}
		return Messages.getString("Twitch.reward_status_disabled");
	}

	/**
	 * Colour for the status text: orange when paused, green when enabled, grey when disabled.
	 */
	public String getStatusColorCode() {
		// Same order as getStatusText, so a paused and enabled reward shows orange.
		if (is_paused) {
			return "#FFA500";
		}
		if (is_enabled) {
			return "#4CAF50";
		}
		return "#9E9E9E";
	}

	/** Limit on the redemptions per stream. */
	public static class MaxPerStreamSetting {
		/**
		 * Off by default; max_per_stream stays 0 and is only sent to Twitch while this is true.
		 */
		private boolean is_enabled;
		private int max_per_stream;

		public boolean getIs_enabled() {
			return is_enabled;
		}

		public void setIs_enabled(boolean is_enabled) {
			this.is_enabled = is_enabled;
		}

		public int getMax_per_stream() {
			return max_per_stream;
		}

		public void setMax_per_stream(int max_per_stream) {
			this.max_per_stream = max_per_stream;
		}
	}

	/** Limit on the redemptions per user per stream. */
	public static class MaxPerUserPerStreamSetting {
		/**
		 * Off by default; max_per_user_per_stream is only sent to Twitch while this is true.
		 */
		private boolean is_enabled;
		private int max_per_user_per_stream;

		public boolean getIs_enabled() {
			return is_enabled;
		}

		public void setIs_enabled(boolean is_enabled) {
			this.is_enabled = is_enabled;
		}

		public int getMax_per_user_per_stream() {
			return max_per_user_per_stream;
		}

		public void setMax_per_user_per_stream(int max_per_user_per_stream) {
			this.max_per_user_per_stream = max_per_user_per_stream;
		}
	}

	/** Cooldown, in seconds, between two redemptions. */
	public static class GlobalCooldownSetting {
		/**
		 * Off by default; the seconds are only sent to Twitch while this is true.
		 */
		private boolean is_enabled;
		private int global_cooldown_seconds;

		public boolean getIs_enabled() {
			return is_enabled;
		}

		public void setIs_enabled(boolean is_enabled) {
			this.is_enabled = is_enabled;
		}

		public int getGlobal_cooldown_seconds() {
			return global_cooldown_seconds;
		}

		public void setGlobal_cooldown_seconds(int global_cooldown_seconds) {
			this.global_cooldown_seconds = global_cooldown_seconds;
		}
	}
}
