/*
 * Runs the work in a Synch through a MyAsyncTask subclass and hands its result back. The given
 * Progress is shown before the work and closed after it, and the result then goes to synch().
 * Progress may be null, in which case no indicator is shown.
 */
package com.hj.commonlib.HJ;

public class RunTask {
    public interface Synch<Result2> {
        Result2 run();
        void synch(Result2 result);
    }
    public static <Result3> void run(Progress progress, Synch<Result3> synch){
        // A new task is created for each call and is executed with no parameters.
        new task<Result3>(progress, synch).execute();
    }

    private static class task<Result1> extends MyAsyncTask<String, Integer, Result1> {
        private final Progress progressDialog;
        private final Synch<Result1> synch;

        private task(Progress pProgress, Synch<Result1> pSynch){
            progressDialog = pProgress;
            synch = pSynch;
        }

        @Override
        protected Result1 doInBackground(String... strings) {
            return synch.run();
        }

        @Override
        protected void onPostExecute(Result1 result) {
            super.onPostExecute(result);
            // The indicator is closed before synch(result) runs, so the callback starts with the
            // progress already hidden.
            if (progressDialog!=null) progressDialog.ukoncit();
            synch.synch(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // zobrazit() shows the dialog again using whatever label text it already holds.
            if (progressDialog!=null) progressDialog.zobrazit();
        }
    }
}
