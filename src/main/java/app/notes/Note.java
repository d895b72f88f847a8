/*
 * Holds one note's title, file path, creation time and duration; the no-argument constructor lets
 * Gson create instances when reading them back.
 */
package app.notes;

public class Note {
    public String title;
    public String path;
    public long created;
    public long duration;

    public Note(String title, String path, long created, long duration) {
        this.title = title;
        this.path = path;
        this.created = created;
        this.duration = duration;
    }

    public Note() {
    }
}
