package com.mivorio.dev130378.app167669;

/**
 * A Shoutcast server's status for a stream, from its status page "/7.html": seven comma-separated
 * fields (current listeners, stream status, peak listeners, max listeners, unique listeners,
 * bitrate, song title). empty() stands for no status and is compared by identity.
 */
public final class ShoutcastMetadata {
    private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata(new int[6], "");

    private final int[] numbers;
    private final String songTitle;

    private ShoutcastMetadata(int[] numbers, String songTitle) {
        this.numbers = numbers;
        this.songTitle = songTitle;
    }

    public static ShoutcastMetadata empty() {
        return EMPTY;
    }

    /**
     * The status in a page's text with its tags removed, or null when the text is not the seven
     * fields. The song title keeps any commas of its own.
     */
    static ShoutcastMetadata parse(String text) {
        String[] fields = text.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new ShoutcastMetadata(numbers, fields[6].trim());
    }

    public int getCurrentListeners() {
        return numbers[0];
    }

    /** 0 when the server has no source for the stream. */
    public int getStatus() {
        return numbers[1];
    }

    public int getPeakListeners() {
        return numbers[2];
    }

    public int getMaxListeners() {
        return numbers[3];
    }

    public int getUniqueListeners() {
        return numbers[4];
    }

    public int getBitrate() {
        return numbers[5];
    }

    /** "" when the server names no song. */
    public String getSongTitle() {
        return songTitle;
    }
}
