import javax.microedition.rms.RecordComparator;

public final class ScoreComparator
  implements RecordComparator
{
  private int scoreA;
  private int scoreB;

  public final int compare(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    ScoreRecord localScoreRecord = null;
    try {
      localScoreRecord = ScoreRecord.fromBytes(paramArrayOfByte1);
      this.scoreA = localScoreRecord.getSeries();
      localScoreRecord = ScoreRecord.fromBytes(paramArrayOfByte2);
      this.scoreB = localScoreRecord.getSeries();
    } catch (Exception localException) {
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
