// Part of the stand-in backend server: study centre, courses, schedule, live classes and playback, the micro-lesson player and recorder.
package server;

class StudyApi {

    StudyApi(final StandInServer s) throws java.io.IOException {
    }
}
