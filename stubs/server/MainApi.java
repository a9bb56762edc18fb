// Part of the stand-in backend server: Main's shell, the student's and the teacher's "Me" pages, profile and settings.
package server;

class MainApi {

    MainApi(final StandInServer s) throws java.io.IOException {
    }
}
