/*
 * Orders stored records by score, highest first: compare returns -1 when the first score is
 * larger, so a record enumeration lists that record earlier.
 */
import javax.microedition.rms.RecordComparator;

public final class ScoreComparator
  implements RecordComparator
{
  private int scoreA;
  private int scoreB;

  public final int compare(byte[] first, byte[] second)
  {
    // If parsing fails, the fields keep the scores from the previous call.
    try {
      this.scoreA = ScoreRecord.fromBytes(first).getScore();
      this.scoreB = ScoreRecord.fromBytes(second).getScore();
    } catch (Exception e) {
      System.out.println("deserialize error");
    }

    if (this.scoreA == this.scoreB) {
      return 0;
    } else if (this.scoreA > this.scoreB) {
      return -1;
    } else {
      return 1;
    }
  }
}
