// Part of the stand-in backend server: the teacher's classes and students, the student's classes and joining one.
package server;

class ClassApi {

    ClassApi(final StandInServer s) throws java.io.IOException {
    }
}
