// Part of the stand-in backend server: homework, submitting and grading; questions and answers.
package server;

class HomeworkApi {

    HomeworkApi(final StandInServer s) throws java.io.IOException {
    }
}
