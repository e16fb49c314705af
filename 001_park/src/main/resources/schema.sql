-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;
